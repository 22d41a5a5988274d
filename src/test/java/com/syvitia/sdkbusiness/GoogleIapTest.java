/*
 * Tests Google Play in-app purchasing through GoogleIap: loading the product list, payment
 * readiness, purchase limits, the store's result codes, and delivery recorded by PaymentRoutes.
 * Payment becomes ready only after GetProductList succeeds, so readyToPay logs in and loads
 * products before any purchase. buy() follows a purchase through the store activity the plugin
 * starts and the result that activity returns, then reads Unity's pay callback.
 */
package com.syvitia.sdkbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.trivialdrives.util.IabHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.stubserver.GameServer;
import com.syvitia.stubserver.PaymentRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GoogleIapTest extends PluginTestSupport {

    /** GoogleIap is a singleton that keeps paymentReady: each test starts as a fresh app does. */
    @Before
    public void newGoogleIap() throws Exception {
        // Setting the static instance field to null makes the next access build a new GoogleIap;
        // setAccessible lets the test write the field whatever its access.
        Field instance = GoogleIap.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private String guestLogin() throws Exception {
        plugin.GuestLogin();
        await("LoginSuccessfulCallBack");
        // The IggId is returned so tests can look up what PaymentRoutes delivered to that account.
        return IGGAccountSession.currentSession.getIGGId();
    }

    /** Logs in, prepares payment through GetProductList and returns the account's IggId. */
    private String readyToPay() throws Exception {
        String iggId = guestLogin();
        plugin.GetProductList();
        // Waiting for the success callback is what leaves payment ready.
        await("GetProductSuccessfulCallBack");
        return iggId;
    }

    /** BuyProduct, then the store's screen answers resultCode; returns Unity's pay callback. */
    private String buy(String productId, int resultCode, String callback) throws Exception {
        plugin.BuyProduct(productId);
        ShadowActivity.IntentForResult store = shadowOf(plugin).getNextStartedActivityForResult();
        // The test expects the store to be started for result with request code 53714 and the
        // product id in ITEM_ID.
        assertEquals(53714, store.requestCode);
        assertEquals(productId, store.intent.getStringExtra("ITEM_ID"));
        // Feeding the result back with an empty data intent answers the plugin as the store's
        // screen would.
        shadowOf(plugin).receiveResult(store.intent, resultCode, new Intent());
        return await(callback);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void productListComesFromTheServerThenFromTheCacheWhenTheServerFails() throws Exception {
        guestLogin();
        plugin.GetProductList();
        // The empty-cache failure comes before the server's list, so it must be awaited first or
        // await would skip it.
        assertEquals("Cache Payment Items is empty.", await("GetProductFailedCallBack"));
        String loaded = await("GetProductSuccessfulCallBack");
        JsonArray products = json(loaded).getAsJsonArray("products");
        assertEquals(2, products.size());
        // Every field of a product, including the numbers and the flag, arrives as a string; the
        // second product shows the server's pc_ fields next to the store's currency and prices.
        JsonObject item = products.get(1).getAsJsonObject();
        assertEquals("10002", item.get("pc_id").getAsString());
        assertEquals("600 Gems", item.get("pc_name").getAsString());
        assertEquals("550", item.get("pc_point").getAsString());
        assertEquals("50", item.get("pc_free_point").getAsString());
        assertEquals("true", item.get("pc_selected").getAsString());
        assertEquals("1.2", item.get("pc_credit_rate").getAsString());
        assertEquals("com.syvitia.gems600", item.get("pcc_third_party_id").getAsString());
        assertEquals("4.99", item.get("pcc_price_usd").getAsString());
        assertEquals("USD", item.get("currency").getAsString());
        assertEquals("$4.99", item.get("formattedPrice").getAsString());
        assertEquals("4.99", item.get("storePrice").getAsString());

        GameServer.stop();
        plugin.GetProductList();
        // With the server stopped, the cached list is sent as a success with the same text, and
        // then the store failure follows.
        assertEquals(loaded, await("GetProductSuccessfulCallBack"));
        assertEquals("Unable to get store products", await("GetProductFailedCallBack"));
    }

    @Test
    public void aFailedPreparationLeavesPaymentNotReady() throws Exception {
        guestLogin();
        GameServer.stop();
        plugin.GetProductList();
        // A failed preparation reports error 4000 as a pay failure before the product failure.
        assertEquals("4000", json(await("PayFailedCallBack")).get("errorCode").getAsString());
        await("GetProductFailedCallBack");
        plugin.BuyProduct("com.syvitia.gems100");
        // Because preparation failed, BuyProduct refuses at once with IGGPAY_NOT_READY.
        assertEquals("{\"errorCode\":\"1883\",\"description\":\"IGGPAY_NOT_READY\"}", await("PayFailedCallBack"));
    }

    @Test
    public void anAccountWithAPurchaseLimitCannotBuy() throws Exception {
        // The purchase limit of 2 is set for the logged-in account before products load.
        PaymentRoutes.setPurchaseLimit(guestLogin(), 2);
        plugin.GetProductList();
        await("GetProductSuccessfulCallBack");
        plugin.BuyProduct("com.syvitia.gems100");
        JsonObject failure = json(await("PayFailedCallBack"));
        assertEquals("IGGPaymentPurchaseLimitationUser", failure.get("errorCode").getAsString());
        assertEquals("IGGPAY_PURCHASE_LIMITATION_USER", failure.get("description").getAsString());
        // No store activity was started, so the limit is applied before the store is reached.
        assertNull(shadowOf(plugin).getNextStartedActivityForResult());
    }

    @Test
    public void theStoresUnpaidAnswersFailThePurchase() throws Exception {
        String iggId = readyToPay();
        assertEquals("{\"errorCode\":\"2\",\"description\":\"IGGPAY_PAYMENT_CANCELLED\"}",
                buy("com.syvitia.gems100", Activity.RESULT_CANCELED, "PayFailedCallBack"));
        // Without payNextPurchase, even RESULT_OK counts as a failed payment.
        JsonObject failure = json(buy("com.syvitia.gems100", Activity.RESULT_OK, "PayFailedCallBack"));
        assertEquals("IGGPAY_ERROR_PAYMENT_FAILURE", failure.get("description").getAsString());
        assertEquals(0, PaymentRoutes.deliveredTo(iggId).size());
    }

    @Test
    public void aPaidPurchaseIsDeliveredOnlyForAKnownItem() throws Exception {
        String iggId = readyToPay();
        // Arms IabHelper so that the next purchase counts as paid.
        IabHelper.payNextPurchase();
        // The success callback's text is the pc_id of the item bought, here 10002 for gems600.
        assertEquals("10002", buy("com.syvitia.gems600", Activity.RESULT_OK, "PaySuccessCallBack"));
        // The cast to Object matches the element type of the delivered list.
        assertEquals(Arrays.asList((Object) 10002), PaymentRoutes.deliveredTo(iggId));

        IabHelper.payNextPurchase();
        JsonObject failure = json(buy("com.syvitia.unknown", Activity.RESULT_OK, "PayFailedCallBack"));
        assertEquals("IGGPAY_ERROR_GATEWAY", failure.get("description").getAsString());
        assertEquals("202", failure.get("errorCode").getAsString());
        // A paid purchase of an unknown product fails with gateway error 202, and the count of one
        // shows nothing more was delivered.
        assertEquals(1, PaymentRoutes.deliveredTo(iggId).size());
    }
}
