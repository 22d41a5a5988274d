package com.syvitia.sdk.payment.bean;

/**
 * One item of the game's shop, as the payment server lists it (read from its JSON by Gson).
 */
public class IGGGameItem {
    private Integer id;
    private String title;
    private Integer point;
    private int type;
    private int flag;
    private boolean selected;
    private double creditRate;
    private Integer freePoint;
    private IGGGameItemPurchase purchase;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getPoint() {
        return point;
    }

    public int getType() {
        return type;
    }

    public int getFlag() {
        return flag;
    }

    public boolean isSelected() {
        return selected;
    }

    public double getCreditRate() {
        return creditRate;
    }

    public Integer getFreePoint() {
        return freePoint;
    }

    /** How the item is bought: its prices and the store's product id. */
    public IGGGameItemPurchase getPurchase() {
        return purchase;
    }
}
