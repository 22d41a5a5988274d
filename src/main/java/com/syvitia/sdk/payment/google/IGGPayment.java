package com.syvitia.sdk.payment.google;

import android.app.Activity;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;

import java.util.List;

// SKELETON: to be completed (payment)
public class IGGPayment {
    public enum IGGPurchaseFailureType {IGG_GATEWAY, IAB_PURCHASE, IAB_CANCELED}

    public interface IGGPurchaseListener {
        void onIGGPurchasePreparingFinished(IGGException exception);
        void onIGGPurchaseStartingFinished(IGGException exception);
        void onIGGPurchaseFinished(IGGException exception, Purchase iabPurchase, IGGPaymentGatewayResult results);
        void onIGGPurchaseFailed(IGGException exception, IGGPurchaseFailureType failureType, Purchase iabPurchase);
    }

    public interface IGGPaymentItemsListener {
        void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items);
        void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
    }

    public IGGPayment(Activity activity, String gameId, String iggId) { }
    public void initialize(IGGPurchaseListener listener) { }
    public void loadItems(String platform, IGGPaymentItemsListener listener) { }
    public int getPurchaseLimit() { return 0; }
    public void pay(String productId) { }
    public IabHelper getIABHelper() { return null; }
    public boolean isAvailable() { return false; }
}
