/*
 * Connects Google Play in-app purchases from the IGG payment SDK to Unity. It builds an IGGPayment
 * from the plugin's activity, the game id and the current session's IGG id, loads the product
 * catalogue and starts purchases. Each result is sent to Unity as a named message string through
 * IGGSDKPlugin. getProductJson drives setup: it either loads items at once or first runs
 * initPayment, whose preparation callback then loads the items. The asynchronous callbacks set
 * paymentReady, paymentManager and productItems, so pay works only after preparation has
 * succeeded.
 */
package com.syvitia.sdkbusiness;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.trivialdrives.util.Purchase;
import com.google.gson.Gson;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGameItemPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.google.IGGPayment;
import com.syvitia.util.DeviceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GoogleIap {

    private static final String TAG = "GoogleIap";
    /**
     * Set to true only by a successful preparation callback in initPayment. pay rejects every call
     * while it is false.
     */
    private boolean paymentReady = false;
    /**
     * The lazily created singleton returned by sharedInstance.
     */
    private static GoogleIap instance;
    private boolean isGettingGooglePrice = true;
    /**
     * Stays null until initPayment runs, and each initPayment call replaces it. handleResult
     * dereferences it without a check, so initPayment must have run first.
     */
    protected IGGPayment paymentManager;
    /**
     * Holds the list from the last item load. A failed network load sets it back to null.
     */
    List<IGGGameItem> productItems;

    String IGGID;
    /**
     * Each of these strings is the name of a Unity method that receives a message on the plugin's
     * IGGSdkHandler game object.
     */
    String paySuccessCallBack = "PaySuccessCallBack";
    String payFailedCallBack = "PayFailedCallBack";
    String getProductCallBack = "GetProductCallBack";
    String getProductSuccessfulCallBack = "GetProductSuccessfulCallBack";
    String getProductFailedCallBack = "GetProductFailedCallBack";
    String payCancelCallBack = "PayCancelCallBack";
    String purchaseLimitCallBack = "PurchaseLimitCallBack";

    /**
     * pay sends ErrorPaymentIsNotReady as the errorCode when payment preparation has not
     * succeeded.
     */
    String ErrorPaymentIsNotReady = "1883";
    String ErrorPaymentFailed = "1873";
    String PaymentSuccessful = "1872";
    String PaymentWithPointDelayedSuccessful = "Payment succeeded, Please wait for points to be sent";
    String ErrorLoadingProductsFailed = "Initialization get product failed, please try again later.";
    String payGatewayFailed = "Succeeded to make a purchase, but failed on the communication with IGG Payment Gateway.";
    String paymentCanceledByUser = "User cancels the purchase";

    private GoogleIap(){
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GoogleIap sharedInstance() {
        if (instance == null) {
            instance = new GoogleIap();
        }
        return instance;
    }

    /**
     * Returns the plugin's stored activity, which exists only after IGGSDKPlugin.onCreate has run.
     */
    Activity getActivity() {
        return IGGSDKPlugin.instance().getActivity();
    }

    public void payCancelCallBack() {
        CallBack(payCancelCallBack, "The Item you were attempting to purchase could not be found.");
    }

    void CallBack(String pFunctionName, String pCallBackString) {
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
    }

    /**
     * Wraps a failure as JSON for Unity. For example, FailureCallback(payFailedCallBack, "1883",
     * "IGGPAY_NOT_READY") sends {"errorCode":"1883","description":"IGGPAY_NOT_READY"} to
     * PayFailedCallBack; HashMap may order the keys differently.
     */
    void FailureCallback(String pFunctionName, String pErrorCode, String pDescription){
        Map<String, String> data = new HashMap<String, String>();
        data.put("errorCode", pErrorCode);
        data.put("description", pDescription);
        Gson gson = new Gson();
        CallBack( pFunctionName, gson.toJson(data) );
    }

    /**
     * A failed preparation leaves paymentReady false, so each later call builds and initializes a
     * new IGGPayment. Either branch ends in OnLoadItems.
     */
    public void getProductJson() {
        Log.e(TAG, "now it start getProductJson");
        if (paymentReady && paymentManager != null) {
            OnLoadItems();
        } else {
            initPayment();
        }
    }

    void OnLoadItems() {
        Log.e(TAG, "now it start OnLoadItems");
        IGGPaymentConfigure paymentConfigure = IGGPaymentConfigure.sharedInstance();
        // Asks the SDK to fetch Google Play prices. These fill the currency and formattedPrice
        // fields of the product JSON.
        paymentConfigure.setGetGooglePlayPrice(true);
        // Results arrive through two callbacks, one for the network load and one for cached items.
        // Each callback sends either GetProductSuccessfulCallBack with the product JSON or
        // GetProductFailedCallBack with a plain text reason.
        paymentManager.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {

            @Override
            public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> pcList) {
                // A null exception, or one that reports isNone, counts as success.
                if (exception != null && !exception.isNone()) {
                    Log.e(TAG, "get product failed");
                    productItems = null;

                    // items loading failed
                    CallBack( getProductFailedCallBack, "Unable to get store products");
                } else {
                    Log.e(TAG, "get product successfully");

                    // items loading succeeded
                    productItems = pcList;
                    init();
                    String itemStr = getProductTitlesJson(pcList);
                    CallBack( getProductSuccessfulCallBack, itemStr);
                }
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> pcList) {
                // A null or empty cache list is reported as a failure rather than as an empty
                // products array.
                if (pcList != null && pcList.size() > 0) {

                    // cached items are available

                    productItems = pcList;
                    init();
                    String itemStr = getProductTitlesJson(pcList);
                    CallBack( getProductSuccessfulCallBack, itemStr);
                } else {

                    // no cached items to report

                    CallBack( getProductFailedCallBack, "Cache Payment Items is empty.");
                }
            }
        });
    }

    public void initPayment() {
        Activity activity = this.getActivity();
        // Reads the IGG id from IGGAccountSession.currentSession, so a session must exist before
        // this call.
        paymentManager = new IGGPayment(activity, IGGSDK.sharedInstance().getGameId(), IGGAccountSession.currentSession.getIGGId());
        paymentManager.initialize(new IGGPayment.IGGPurchaseListener() {

            @Override
            public void onIGGPurchasePreparingFinished(IGGException exception) {
                Log.d(TAG, "onIGGPurchasePreparingFinished");
                // After a failed preparation, items are still loaded while paymentReady stays
                // false. Unity therefore gets a product message and also a PayFailedCallBack
                // carrying the exception code, and any later pay call is refused.
                if (exception != null && !exception.isNone()) {
                    paymentReady = false;

                    // items are loaded even when preparation failed
                    OnLoadItems();

                    Log.d(TAG, "onIGGPurchasePreparingFinished error: " + exception.getLocalizedMessage());
                    FailureCallback(payFailedCallBack, exception.getCode(), exception.getLocalizedMessage());
                } else {
                    paymentReady = true;
                    OnLoadItems();
                }
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException exception) {
                if (exception != null && !exception.isNone()) {
                    // A failure to start a purchase is reported with the exception code and a
                    // fixed description. A successful start sends nothing.
                    FailureCallback(payFailedCallBack, exception.getCode(), "IGGPAY_ERROR_BUSY");
                }
            }

            @Override
            public void onIGGPurchaseFinished(IGGException exception, Purchase iabPurchase, IGGPaymentGatewayResult results) {
                if (exception != null && !exception.isNone()) {
                    Log.e(TAG, "onIGGPurchaseFinished:" +exception.getMessage());

                    FailureCallback(payFailedCallBack, exception.getCode(), "IGGPAY_ERROR_NOT_DELIVERED");
                } else {
                    // On success Unity receives only the purchased item's id as a string, read
                    // from the gateway results.
                    CallBack(paySuccessCallBack, results.getItem().getId().toString());
                }
            }

            @Override
            public void onIGGPurchaseFailed(IGGException exception, IGGPayment.IGGPurchaseFailureType failureType, Purchase iabPurchase) {
                // Three failure types are mapped to descriptions. Any other failure type sends no
                // message.
                if (failureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
                    FailureCallback(payFailedCallBack,  exception.getCode(), "IGGPAY_ERROR_GATEWAY");
                } else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
                    FailureCallback(payFailedCallBack, exception.getCode(), "IGGPAY_ERROR_PAYMENT_FAILURE");
                } else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
                    // A user cancel always reports errorCode "2" and ignores the exception's own
                    // code.
                    FailureCallback(payFailedCallBack, "2", "IGGPAY_PAYMENT_CANCELLED"); 
                }
            }
        });

    }

    private void init() {

    }

    /**
     * Compares the purchase limit with each of the four limitation values, calling
     * getPurchaseLimit again for each check. Only the None value starts paymentManager.pay. For
     * example, a limit equal to the Device value sends one failure whose errorCode is
     * String.valueOf of that enum constant, not its getValue(). A limit matching none of the four
     * values sends nothing.
     */
    public void pay(String productId) {

        if (paymentReady) {

           if(paymentManager.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth.getValue())
            {
                FailureCallback(payFailedCallBack, String.valueOf(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth), "IGGPAY_PURCHASE_LIMITATION_BOTH");

            }
            if(paymentManager.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue())
            {
                FailureCallback(payFailedCallBack, String.valueOf(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice), "IGGPAY_PURCHASE_LIMITATION_DEVICE");

            }
            if(paymentManager.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue())
            {
                FailureCallback(payFailedCallBack, String.valueOf(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser), "IGGPAY_PURCHASE_LIMITATION_USER");
            }
            if(paymentManager.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue())
            {
                paymentManager.pay(productId);
            }

        } else {

            FailureCallback(payFailedCallBack, ErrorPaymentIsNotReady, "IGGPAY_NOT_READY");
        }
    }

    /**
     * Request code IGGPayment.REQUEST_CODE is routed here from the plugin's onActivityResult.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {

            // The log checks data for null before reading its extras.
            Log.d("PayActivity", "onActivityResult("+requestCode+","+resultCode+","+(data != null ? data.getExtras() : null));

            // If there is no IAB helper the result is dropped silently. If payment is unavailable
            // the result is only logged and never passed on.
            if (paymentManager.getIABHelper() != null)
            {
                if (paymentManager.isAvailable())
                {
                   paymentManager.getIABHelper().handleActivityResult(requestCode, resultCode, data);
                }
                else
                {
                    Log.d("onActivityResult","onActivityResult");
                }
            }
    }
    
    /**
     * Builds {"products":[{...}, ...]}, one string-only map per item in list order.
     */
    private String getProductTitlesJson(List<IGGGameItem> pcList) {
        List<HashMap<String, String>> listWrapper = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < pcList.size(); i++) {
            IGGGameItem pc = pcList.get(i);
            String selected;
            if (pc.isSelected())
                selected = "true";
            else
                selected = "false";

            // "#.00" always gives two decimals with no forced leading zero: 4.99 becomes "4.99",
            // 0.5 becomes ".50" and 10 becomes "10.00". DecimalFormat rounds HALF_EVEN by default.
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            IGGGameItemPurchase iggGameItemPurchase = pc.getPurchase();
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("pc_id", Integer.toString(pc.getId().intValue()));
            data.put("pc_name", pc.getTitle());
            data.put("pc_point", Integer.toString(pc.getPoint().intValue()));
            data.put("pc_type", Integer.toString(pc.getType()));
            data.put("pc_flag", Integer.toString(pc.getFlag()));
            data.put("pc_selected", selected);
            data.put("pc_credit_rate", Double.toString(pc.getCreditRate()));
            data.put("pcc_price_usd", decimalFormat.format(iggGameItemPurchase.getUSDPrice()));
            data.put("pcc_price_cfg", iggGameItemPurchase.getPriceRawConfig());
            data.put("pcc_third_party_id", iggGameItemPurchase.getThirdPartyId());
            data.put("pc_free_point", Integer.toString(pc.getFreePoint().intValue()));

            data.put("pcc_memo", iggGameItemPurchase.getMemo());
            data.put("currency", iggGameItemPurchase.getGooglePlayPriceCurrencyCode());
            data.put("formattedPrice", iggGameItemPurchase.getGooglePlayCurrencyPrice());

            // If reading or formatting the store price throws, the product is still added, just
            // without a storePrice key.
            try {
                data.put("storePrice", decimalFormat.format(iggGameItemPurchase.getPrice()));
            }catch (Exception ex){
                Log.e("GoogleIap", ex.getMessage());
            }

            listWrapper.add(data);
        }


        Map<String, List<HashMap<String, String>>> productsWrapper = new HashMap<String, List<HashMap<String, String>>>();
        productsWrapper.put("products", listWrapper);
        Gson gson = new Gson();
        String json = gson.toJson(productsWrapper);
        Log.d("GoogleIap", json);


        Locale.getDefault().getCountry();
        DeviceUtil.getCountryCode(IGGSDK.sharedInstance().getApplication());
        // The country of the application's configured locale is only logged and does not go into
        // the returned JSON.
        Locale current = IGGSDK.sharedInstance().getApplication().getResources().getConfiguration().locale;
        String countryCode = current.getCountry();
        
        Log.d("GoogleIap", countryCode);

        return json;
    }

}
