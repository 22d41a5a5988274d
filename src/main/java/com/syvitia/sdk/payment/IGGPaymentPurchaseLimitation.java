/*
 * Names purchase-limit levels with fixed ints 0 to 3; getValue returns the number kept with each
 * constant.
 */
package com.syvitia.sdk.payment;

public enum IGGPaymentPurchaseLimitation {
    IGGPaymentPurchaseLimitationNone(0),
    IGGPaymentPurchaseLimitationDevice(1),
    IGGPaymentPurchaseLimitationUser(2),
    IGGPaymentPurchaseLimitationBoth(3);

    private final int value;

    IGGPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
