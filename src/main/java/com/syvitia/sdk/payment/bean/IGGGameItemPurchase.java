package com.syvitia.sdk.payment.bean;

// SKELETON: to be completed (payment)
public class IGGGameItemPurchase {
    public double getUSDPrice() { return 0; }
    public String getPriceRawConfig() { return null; }
    public String getThirdPartyId() { return null; }
    public String getMemo() { return null; }
    public String getGooglePlayPriceCurrencyCode() { return null; }
    public String getGooglePlayCurrencyPrice() { return null; }
    public double getPrice() { return 0; }
}
