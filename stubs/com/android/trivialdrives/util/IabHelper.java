/*
 * Stand-in for Google Play billing's helper (com.android.trivialdrives.util, not served here).
 * Setup succeeds; prices come from the game's product catalogue that the server stand-in ships,
 * in US dollars; a purchase starts an activity for result as the store's would, and its result
 * is unpaid (cancelled, or an error) unless a test's own call to payNextPurchase() made it paid.
 * The public key is kept as the real helper keeps it; the stand-in signs nothing, so no key is
 * checked or made.
 */
package com.android.trivialdrives.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syvitia.stubserver.PaymentRoutes;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final AtomicLong nextOrder = new AtomicLong(1);
    private static volatile boolean nextPurchasePaid;

    private final String signatureBase64;
    private int requestCode = -1;
    private String pendingSku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(int response);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(int response, Purchase purchase);
    }

    /** A product's price as the store shows it. */
    public static class SkuDetails {
        private final String currencyCode;
        private final long priceAmountMicros;

        SkuDetails(String currencyCode, long priceAmountMicros) {
            this.currencyCode = currencyCode;
            this.priceAmountMicros = priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return currencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPrice() {
            return String.format(Locale.US, "$%.2f", priceAmountMicros / 1000000.0);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.signatureBase64 = base64PublicKey;
    }

    /** Test hook (the stand-in's only way to be paid): the next purchase result is a payment. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(BILLING_RESPONSE_RESULT_OK);
    }

    /** The store's details of each of skus it sells; unknown ones are left out. */
    public Map<String, SkuDetails> querySkuDetails(List<String> skus) {
        Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        for (String sku : skus) {
            Double usd = PaymentRoutes.usdPriceOf(sku);
            if (usd != null) {
                details.put(sku, new SkuDetails("USD", Math.round(usd * 1000000)));
            }
        }
        return details;
    }

    /**
     * Starts the store's purchase screen for sku; its result comes back to act's onActivityResult
     * with requestCode and must be handed to handleActivityResult.
     *
     * @throws IllegalStateException while another purchase is in progress
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (purchaseListener != null) {
            throw new IllegalStateException("Can't start purchase of " + sku + ": another purchase is in progress.");
        }
        this.requestCode = requestCode;
        pendingSku = sku;
        purchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("ITEM_ID", sku), requestCode);
    }

    /** Ends the purchase in progress; false when the result is not the purchase's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        if (paid) {
            Purchase purchase = new Purchase("GPA.STAND-IN." + nextOrder.getAndIncrement(), pendingSku,
                    UUID.randomUUID().toString());
            listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_OK, purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(IABHELPER_USER_CANCELLED, null);
        } else {
            listener.onIabPurchaseFinished(BILLING_RESPONSE_RESULT_ERROR, null);
        }
        return true;
    }
}
