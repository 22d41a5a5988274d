package com.syvitia.sdk.payment.bean;

// SKELETON: to be completed (payment)
public class IGGGameItem {
    public Integer getId() { return null; }
    public String getTitle() { return null; }
    public Integer getPoint() { return null; }
    public int getType() { return 0; }
    public int getFlag() { return 0; }
    public boolean isSelected() { return false; }
    public double getCreditRate() { return 0; }
    public Integer getFreePoint() { return null; }
    public IGGGameItemPurchase getPurchase() { return null; }
}
