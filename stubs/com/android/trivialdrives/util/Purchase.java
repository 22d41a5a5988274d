/*
 * Stand-in for Google Play billing's purchase record (com.android.trivialdrives.util, not served
 * here): what the store answers for a paid purchase. Only the stand-in IabHelper makes one.
 */
package com.android.trivialdrives.util;

public class Purchase {
    private final String orderId;
    private final String sku;
    private final String token;

    Purchase(String orderId, String sku, String token) {
        this.orderId = orderId;
        this.sku = sku;
        this.token = token;
    }

    public String getOrderId() {
        return orderId;
    }

    /** The store's product id. */
    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
