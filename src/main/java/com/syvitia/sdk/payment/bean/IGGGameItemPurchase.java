package com.syvitia.sdk.payment.bean;

/**
 * The purchase side of a game item: the server's prices and the store's product id, and the
 * Google Play price once the store has been asked for it (null until then).
 */
public class IGGGameItemPurchase {
    private double usdPrice;
    private String priceRawConfig;
    private String thirdPartyId;
    private String memo;
    private String googlePlayPriceCurrencyCode;
    private String googlePlayCurrencyPrice;
    private Double price;

    public double getUSDPrice() {
        return usdPrice;
    }

    public String getPriceRawConfig() {
        return priceRawConfig;
    }

    /** The store's product id of this item. */
    public String getThirdPartyId() {
        return thirdPartyId;
    }

    public String getMemo() {
        return memo;
    }

    public String getGooglePlayPriceCurrencyCode() {
        return googlePlayPriceCurrencyCode;
    }

    /** The store's formatted price, e.g. "$4.99". */
    public String getGooglePlayCurrencyPrice() {
        return googlePlayCurrencyPrice;
    }

    /** The store's price as a number, or null when the store was not asked. */
    public Double getPrice() {
        return price;
    }

    public void setGooglePlayPrice(String currencyCode, String formattedPrice, long priceAmountMicros) {
        googlePlayPriceCurrencyCode = currencyCode;
        googlePlayCurrencyPrice = formattedPrice;
        price = priceAmountMicros / 1000000.0;
    }
}
