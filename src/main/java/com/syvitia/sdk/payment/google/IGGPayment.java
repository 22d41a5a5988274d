package com.syvitia.sdk.payment.google;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.Purchase;
import com.google.gson.Gson;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.sdk.service.IGGServiceRequest;
import com.syvitia.util.LocalStorage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play payment for one account: prepares the billing helper and reads the account's
 * purchase limit, loads the game's items, and buys a store product, which the payment gateway
 * then delivers to the account. Every listener is called on the main thread.
 */
public class IGGPayment {
    /** The store purchase's request code; the activity hands its result to the helper. */
    public static final int REQUEST_CODE = 53714;
    /** Error code when a purchase is started while another one is in progress. */
    public static final String ERROR_BUSY = "320001";

    private static final String CACHE = "igg_payment_items";

    public enum IGGPurchaseFailureType {IGG_GATEWAY, IAB_PURCHASE, IAB_CANCELED}

    public interface IGGPurchaseListener {
        void onIGGPurchasePreparingFinished(IGGException exception);
        void onIGGPurchaseStartingFinished(IGGException exception);
        void onIGGPurchaseFinished(IGGException exception, Purchase iabPurchase, IGGPaymentGatewayResult results);
        void onIGGPurchaseFailed(IGGException exception, IGGPurchaseFailureType failureType, Purchase iabPurchase);
    }

    public interface IGGPaymentItemsListener {
        void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);

        /** The list of the last successful load, or null when there is none. */
        void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
    }

    private final Activity activity;
    private final String gameId;
    private final String iggId;
    private IabHelper helper;
    private boolean available;
    private int purchaseLimit;
    private IGGPurchaseListener purchaseListener;

    public IGGPayment(Activity activity, String gameId, String iggId) {
        this.activity = activity;
        this.gameId = gameId;
        this.iggId = iggId;
    }

    /** Sets up billing with the game's payment key, then reads the account's purchase limit. */
    public void initialize(IGGPurchaseListener listener) {
        purchaseListener = listener;
        helper = new IabHelper(activity, IGGSDK.sharedInstance().getPaymentKey());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(int response) {
                if (response != IabHelper.BILLING_RESPONSE_RESULT_OK) {
                    purchaseListener.onIGGPurchasePreparingFinished(IGGException.exception(String.valueOf(response)));
                    return;
                }
                available = true;
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("igg_id", iggId);
                post("/public/purchaseLimit", parameters, new IGGService.CGIAnswerListener() {
                    @Override
                    public void onAnswer(IGGException exception, JSONObject data) {
                        if (exception.isNone()) {
                            purchaseLimit = data.optInt("limit");
                        }
                        purchaseListener.onIGGPurchasePreparingFinished(exception);
                    }
                });
            }
        });
    }

    /**
     * Gives the cached list of the last load at once, then the server's list for platform, with
     * Google Play prices when IGGPaymentConfigure asks for them; that list becomes the cache.
     */
    public void loadItems(String platform, final IGGPaymentItemsListener listener) {
        final LocalStorage cache = new LocalStorage(activity, CACHE);
        final String key = gameId + "_" + platform;
        String cached = cache.readString(key);
        listener.onLoadCachePaymentItemsFinished(cached.length() == 0 ? null : parseItems(cached));
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("platform", platform);
        post("/public/items", parameters, new IGGService.CGIAnswerListener() {
            @Override
            public void onAnswer(IGGException exception, JSONObject data) {
                if (exception.isOccurred()) {
                    listener.onPaymentItemsLoadFinished(exception, null);
                    return;
                }
                List<IGGGameItem> items = parseItems(data.optString("items", "[]"));
                if (IGGPaymentConfigure.sharedInstance().isGetGooglePlayPrice() && available) {
                    addGooglePlayPrices(items);
                }
                cache.writeString(key, new Gson().toJson(items));
                listener.onPaymentItemsLoadFinished(exception, items);
            }
        });
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    /**
     * Starts the store purchase of the store product productId; its result reaches the
     * listener once the activity's result has been handed to getIABHelper().
     */
    public void pay(String productId) {
        try {
            helper.launchPurchaseFlow(activity, productId, REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(int response, Purchase purchase) {
                    IGGException exception = IGGException.exception(String.valueOf(response));
                    if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                        deliver(purchase);
                    } else if (response == IabHelper.IABHELPER_USER_CANCELLED) {
                        purchaseListener.onIGGPurchaseFailed(exception, IGGPurchaseFailureType.IAB_CANCELED, purchase);
                    } else {
                        purchaseListener.onIGGPurchaseFailed(exception, IGGPurchaseFailureType.IAB_PURCHASE, purchase);
                    }
                }
            });
            purchaseListener.onIGGPurchaseStartingFinished(IGGException.noneException());
        } catch (IllegalStateException e) {
            purchaseListener.onIGGPurchaseStartingFinished(IGGException.exception(ERROR_BUSY));
        }
    }

    public IabHelper getIABHelper() {
        return helper;
    }

    /** Whether billing has been set up. */
    public boolean isAvailable() {
        return available;
    }

    /** Hands a paid purchase to the payment gateway, which delivers its item to the account. */
    private void deliver(final Purchase purchase) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("igg_id", iggId);
        parameters.put("product_id", purchase.getSku());
        parameters.put("order_id", purchase.getOrderId());
        parameters.put("purchase_token", purchase.getToken());
        post("/public/gateway", parameters, new IGGService.CGIAnswerListener() {
            @Override
            public void onAnswer(IGGException exception, JSONObject data) {
                if (exception.isOccurred()) {
                    purchaseListener.onIGGPurchaseFailed(exception, IGGPurchaseFailureType.IGG_GATEWAY, purchase);
                } else {
                    IGGGameItem item = new Gson().fromJson(data.optString("item"), IGGGameItem.class);
                    purchaseListener.onIGGPurchaseFinished(exception, purchase, new IGGPaymentGatewayResult(item));
                }
            }
        });
    }

    private void addGooglePlayPrices(List<IGGGameItem> items) {
        List<String> skus = new ArrayList<String>();
        for (IGGGameItem item : items) {
            skus.add(item.getPurchase().getThirdPartyId());
        }
        Map<String, IabHelper.SkuDetails> details = helper.querySkuDetails(skus);
        for (IGGGameItem item : items) {
            IabHelper.SkuDetails sku = details.get(item.getPurchase().getThirdPartyId());
            if (sku != null) {
                item.getPurchase().setGooglePlayPrice(sku.getPriceCurrencyCode(), sku.getPrice(), sku.getPriceAmountMicros());
            }
        }
    }

    private static List<IGGGameItem> parseItems(String json) {
        return new ArrayList<IGGGameItem>(Arrays.asList(new Gson().fromJson(json, IGGGameItem[].class)));
    }

    /** Posts to the payment service; a shortErrCode other than 0 becomes the error of that code. */
    private void post(String path, Map<String, String> parameters, IGGService.CGIAnswerListener answer) {
        parameters.put("m_game_id", gameId);
        new IGGService().CGIRequest(new IGGServiceRequest.Builder()
                .url(IGGURLHelper.getServerURL() + "/pay" + path)
                .parameters(parameters), answer);
    }
}
