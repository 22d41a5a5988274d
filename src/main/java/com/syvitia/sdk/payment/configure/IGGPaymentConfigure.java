package com.syvitia.sdk.payment.configure;

/**
 * Payment settings shared by every IGGPayment.
 */
public class IGGPaymentConfigure {
    private static IGGPaymentConfigure instance;

    private boolean getGooglePlayPrice;

    public static synchronized IGGPaymentConfigure sharedInstance() {
        if (instance == null) {
            instance = new IGGPaymentConfigure();
        }
        return instance;
    }

    /** Whether loaded items also get their Google Play price. */
    public void setGetGooglePlayPrice(boolean get) {
        getGooglePlayPrice = get;
    }

    public boolean isGetGooglePlayPrice() {
        return getGooglePlayPrice;
    }
}
