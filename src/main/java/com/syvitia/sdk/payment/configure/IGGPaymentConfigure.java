package com.syvitia.sdk.payment.configure;

// SKELETON: to be completed (payment)
public class IGGPaymentConfigure {
    public static IGGPaymentConfigure sharedInstance() { return null; }
    public void setGetGooglePlayPrice(boolean get) { }
}
