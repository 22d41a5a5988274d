/*
 * Covers the plugin's content services: text translation (single, list and keyed), app config with
 * the client IP, support page addresses, rate-us, and two lookup tables. Results come back only
 * through Unity callbacks read with await. await drops every message it skips, so the order in
 * which a test awaits two callbacks also asserts the order in which they arrive. GameServer.stop
 * is used to check each server failure path.
 */
package com.syvitia.sdkbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.apprating.error.IGGAppRatingErrorCode;
import com.syvitia.stubserver.GameServer;
import com.syvitia.util.Currency;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ContentTest extends PluginTestSupport {

    @Test
    public void translateSendsTheTranslation() throws Exception {
        plugin.Translate("good morning", "fr", "en");
        // GameServer's translation prefixes the target language in brackets, which is what these
        // expected strings check.
        assertEquals("[fr] good morning", await("TranslateSuccessfulCallBack"));
    }

    @Test
    public void translateReportsRefusalsAndServerFailures() throws Exception {
        // An empty target language is refused with code 301, and the plugin wraps that code and
        // message into its failure text.
        plugin.Translate("good morning", "", "en");
        assertEquals("The translate failed. the Error codes is 301. The error message is :IGG error 301",
                await("TranslateFailedCallBack"));
        // A stopped server turns the same call into error 4000.
        GameServer.stop();
        plugin.Translate("good morning", "fr", "en");
        assertEquals("The translate failed. the Error codes is 4000. The error message is :IGG error 4000",
                await("TranslateFailedCallBack"));
    }

    @Test
    public void listTranslationSendsEveryText() throws Exception {
        TextTranslator.sharedInstance().Translate(Arrays.asList("bonjour", "merci"), "fr", "de");
        // A list translation comes back as one JSON array in input order.
        assertEquals("[\"[de] bonjour\",\"[de] merci\"]", await("TranslateSuccessfulCallBack"));
    }

    @Test
    public void namedTranslationSendsEachKeysTextOrTheFailure() throws Exception {
        HashMap<String, String> texts = new HashMap<String, String>();
        texts.put("greeting", "你好");
        texts.put("thanks", "hello");
        // An empty source language is passed through, and translating still succeeds for both
        // keys, including the non-ASCII text.
        TextTranslator.sharedInstance().Translate(texts, "", "fr");
        JSONObject translated = new JSONObject(await("TranslateSuccessfulCallBack"));
        // A length of 2 shows that the reply holds exactly the keys that were sent.
        assertEquals(2, translated.length());
        assertEquals("[fr] 你好", translated.getString("greeting"));
        assertEquals("[fr] hello", translated.getString("thanks"));
        GameServer.stop();
        TextTranslator.sharedInstance().Translate(texts, "", "fr");
        // With the server down, the whole keyed batch yields one failure callback, not one per
        // key.
        assertEquals("The translate failed. the Error codes is 4000. The error message is :IGG error 4000",
                await("TranslateFailedCallBack"));
    }

    @Test
    public void appConfigSendsTheRawConfigThenTheClientIp() throws Exception {
        // Awaiting the config before the client IP also proves the config is sent first; the other
        // order would lose the config message.
        plugin.GetAppConfig();
        assertTrue(await("AppConfigSuccessfulCallBack").startsWith("{\"version\":\"1.2.0\""));
        assertEquals("127.0.0.1", await("ClientIpCallBack"));
    }

    @Test
    public void appConfigFailsWhenTheServerFails() throws Exception {
        GameServer.stop();
        plugin.GetAppConfig();
        // Any server failure gives this fixed message with no error code.
        assertEquals("Game configuration error , Please retry the configuration", await("AppConfigFailedCallBack"));
    }

    @Test
    public void supportAddressesNameTheGameAndAccount() throws Exception {
        plugin.GuestLogin();
        await("LoginSuccessfulCallBack");
        String iggId = IGGAccountSession.currentSession.getIGGId();
        // Every support address is built from GameServer's /support/ base plus the game id and the
        // logged-in IggId.
        String base = "http://127.0.0.1:" + GameServer.PORT + "/support/";
        String query = "?game_id=1051&igg_id=" + iggId;
        // Only the payment live chat adds type=payment to the shared query.
        assertEquals(base + "livechat" + query + "&type=payment", plugin.GetPaymentLivechatURL());
        assertEquals(base + "service" + query, plugin.GetServiceURL());
        assertEquals(base + "livechat" + query, plugin.GetLivechatURL());
        assertEquals(base + "forum" + query, plugin.GetForumURL());
    }

    @Test
    public void rateUsOpensTheStoreWhereOneAnswers() throws Exception {
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so with
        // no store installed RateUs reports failure.
        shadowOf(plugin.getApplication()).checkActivities(true);
        plugin.RateUs();
        assertEquals("Unable to find market app", await("RateUsFailedCallBack"));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + plugin.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        // Registering an activity for the market details intent of this package lets RateUs open
        // it and report success.
        shadowOf(plugin.getPackageManager()).addResolveInfoForIntent(market, store);
        plugin.RateUs();
        assertEquals("Rate app successfully", await("RateUsSuccessfulCallBack"));
        assertEquals(market.getData(), shadowOf(plugin).getNextStartedActivity().getData());
    }

    @Test
    public void currencyAndAppRatingCodesReadFromJava() {
        assertEquals("RMB", Currency.getCurrency("CN"));
        assertEquals("USD", Currency.getCurrency("US"));
        // Country lookup is case-sensitive: lower-case "cn" has no entry and gives null.
        assertNull(Currency.getCurrency("cn"));
        assertEquals("310101", IGGAppRatingErrorCode.Companion.getAPPRATING_ERROR_FOR_UNKNOW());
        // The Kotlin error codes are read through the companion object's getters, as Java code
        // must.
        assertEquals("310103", IGGAppRatingErrorCode.Companion.getAPPRATING_ERROR_FOR_REMOTE_DATA());
    }
}
