package com.syvitia.sdk.payment.bean;

// SKELETON: to be completed (payment)
public class IGGPaymentGatewayResult {
    public IGGGameItem getItem() { return null; }
}
