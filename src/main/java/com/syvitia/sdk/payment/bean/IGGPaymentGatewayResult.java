package com.syvitia.sdk.payment.bean;

/**
 * The payment gateway's answer to a delivered purchase.
 */
public class IGGPaymentGatewayResult {
    private final IGGGameItem item;

    public IGGPaymentGatewayResult(IGGGameItem item) {
        this.item = item;
    }

    /** The item the gateway delivered to the account. */
    public IGGGameItem getItem() {
        return item;
    }
}
