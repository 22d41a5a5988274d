/*
 * Tests login and binding for Facebook, Google Play and WeChat, the account-chooser and
 * switch/bind activity results, and how server failures reach Unity. The Result envelope is
 * unwrapped with AccountCoreTest's result and resultText. Binding attaches an account to the
 * current session, so each binding step follows a guest login. GameServer decides which accounts
 * are already bound, and CheckIsBound then reports the state per type.
 */
package com.syvitia.sdkbusiness;

import static com.syvitia.sdkbusiness.AccountCoreTest.result;
import static com.syvitia.sdkbusiness.AccountCoreTest.resultText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.syvitia.sdkbusiness.wxapi.WXEntryActivity;
import com.syvitia.stubserver.GameServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SocialAccountTest extends PluginTestSupport {

    /**
     * Waiting for the success callback makes sure the guest session is current before any binding.
     */
    private void guestLogin() throws Exception {
        plugin.GuestLogin();
        await("LoginSuccessfulCallBack");
    }

    @Test
    public void facebookLoginAndBindingThenCheckIsBound() throws Exception {
        plugin.FacebookLogin("fb-token-1", "fb-user-1");
        JsonObject login = result(await("LoginSuccessfulCallBack"), "Facebook");
        // For Facebook, the login's Email field holds the user id that was passed in.
        assertEquals("fb-user-1", login.get("Email").getAsString());
        assertEquals("FACEBOOK", login.get("LoginType").getAsString());

        guestLogin();
        plugin.FacebookBinding("fb-token-1", "fb-user-1");
        // fb-user-1 already owns its own account from the login above, so binding it to the guest
        // fails.
        assertEquals("ACCOUNT_BINDING_ALREADY_BOUND", resultText(await("AccountBindingFailedCallBack"), "Facebook"));
        plugin.FacebookBinding("fb-user-2", "fb-user-2");
        assertEquals("ACCOUNT_BINDING_SUCCESS", resultText(await("AccountBindingSuccessfulCallBack"), "Facebook"));

        plugin.CheckIsBound("FACEBOOK,GOOGLE_PLAY,WECHAT");
        // CheckIsBound takes a comma-separated list and answers with one boolean per type, keyed
        // in the order requested.
        assertEquals("{\"FACEBOOK\":true,\"GOOGLE_PLAY\":false,\"WECHAT\":false}", await("CheckIsBoundCallback"));
    }

    @Test
    public void googlePlayAccountsLoginAndBinding() throws Exception {
        AccountManager accounts = AccountManager.get(plugin.getApplication());
        shadowOf(accounts).addAccount(new Account("gp-a@gmail.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("other@example.com", "com.example"));
        // Only accounts of type com.google are offered, so the com.example account is left out.
        assertArrayEquals(new String[]{"gp-a@gmail.com"}, plugin.GetGoogleAccount());

        plugin.GooglePlayLogin("gp-a@gmail.com");
        JsonObject login = result(await("LoginSuccessfulCallBack"), "Google_Play");
        assertEquals("gp-a@gmail.com", login.get("Email").getAsString());
        assertEquals("GOOGLE_PLAY", login.get("LoginType").getAsString());

        guestLogin();
        plugin.GooglePlayBinding("gp-a@gmail.com");
        // gp-a already has its own account from the earlier login, so binding it to the guest is
        // refused.
        assertEquals("Binding failed, your Google Play account has bound with another guest account",
                resultText(await("AccountBindingFailedCallBack"), "Google_Play"));
        plugin.GooglePlayBinding("gp-b@gmail.com");
        assertEquals("Binding successful", resultText(await("AccountBindingSuccessfulCallBack"), "Google_Play"));
        plugin.CheckIsBound("GOOGLE_PLAY,FACEBOOK");
        assertEquals("{\"GOOGLE_PLAY\":true,\"FACEBOOK\":false}", await("CheckIsBoundCallback"));
    }

    /** Starts the chooser with the request code and answers it as the chooser would. */
    private void choose(int requestCode, int resultCode, String account) {
        // The chooser must have been started for result with the given request code, inside the
        // com.google.android.gms package.
        ShadowActivity.IntentForResult started = shadowOf(plugin).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals("com.google.android.gms", started.intent.getPackage());
        // The chosen name travels back in KEY_ACCOUNT_NAME; a null account stands for no choice
        // made.
        shadowOf(plugin).receiveResult(started.intent, resultCode,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    @Test
    public void googlePlayAccountChooser() throws Exception {
        plugin.GooglePlayLogin();
        // Request code 1001 is the login chooser, and a cancelled answer gives
        // LoginCancelledCallBack.
        choose(1001, Activity.RESULT_CANCELED, null);
        assertEquals("Player cancel Googleplay login!", resultText(await("LoginCancelledCallBack"), "Google_Play"));
        plugin.GooglePlayLogin();
        choose(1001, Activity.RESULT_OK, "gp-c@gmail.com");
        assertEquals("gp-c@gmail.com", result(await("LoginSuccessfulCallBack"), "Google_Play").get("Email").getAsString());

        plugin.GooglePlayBinding();
        // Request code 1002 is the binding chooser, with its own cancel callback.
        choose(1002, Activity.RESULT_CANCELED, null);
        assertEquals("Player cancel Googleplay binding!", resultText(await("AccountBindingCanceledCallBack"), "Google_Play"));
        plugin.GooglePlayBinding();
        choose(1002, Activity.RESULT_OK, "gp-d@gmail.com");
        assertEquals("Binding successful", resultText(await("AccountBindingSuccessfulCallBack"), "Google_Play"));
    }

    /** WeChat answers to WXEntryActivity, which finishes, and the game's activity resumes. */
    private void wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The response goes to a WXEntryActivity built here, and the plugin's pause and resume
        // that follow are the path by which it reaches the plugin.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(plugin);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(plugin);
    }

    @Test
    public void wechatLoginAndBinding() throws Exception {
        plugin.WechatLogin();
        // Without WeChat installed, login fails at once, yet the answers delivered next are still
        // handled as login results.
        assertEquals("Wechat is not installed.", resultText(await("LoginFailedCallBack"), "WeChat"));
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // A user-cancel answer is reported as error -2.
        assertEquals("Wechat account login failed with error:-2", resultText(await("LoginFailedCallBack"), "WeChat"));
        wechatAnswers(0, "c1");
        JsonObject login = result(await("LoginSuccessfulCallBack"), "WeChat");
        // GameServer derives the Email from the auth code, so code c1 gives wx_c1.
        assertEquals("wx_c1", login.get("Email").getAsString());
        assertEquals("WECHAT", login.get("LoginType").getAsString());
        int before = settle();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(plugin);
        // Another resume sends nothing new, so each WeChat answer is acted on only once.
        assertEquals(before, settle());

        guestLogin();
        plugin.WechatBinding();
        assertEquals("Wechat is not installed.", resultText(await("AccountBindingFailedCallBack"), "WeChat"));
        wechatAnswers(0, "c1");
        // Code c1 already belongs to the WeChat account logged in above, so binding it fails with
        // error 10; the new code c2 succeeds.
        assertEquals("Binding Wechat account failed with error:10", resultText(await("AccountBindingFailedCallBack"), "WeChat"));
        wechatAnswers(0, "c2");
        assertEquals("Binding Wechat account successfully!", resultText(await("AccountBindingSuccessfulCallBack"), "WeChat"));
        plugin.CheckIsBound("WECHAT");
        assertEquals("{\"WECHAT\":true}", await("CheckIsBoundCallback"));
    }

    @Test
    public void switchAndBindAccountResults() throws Exception {
        // Request code 0xFFFF reports the chosen authAccount to Unity as a switched account, and
        // 0xFFFE reports it as a bound account.
        plugin.onActivityResult(0xFFFF, Activity.RESULT_OK, new Intent().putExtra("authAccount", "switched@gmail.com"));
        assertEquals("switched@gmail.com", await("SwitchAccountCallBack"));
        plugin.onActivityResult(0xFFFE, Activity.RESULT_OK, new Intent().putExtra("authAccount", "bound@gmail.com"));
        assertEquals("bound@gmail.com", await("BindAccountCallBack"));
        plugin.onActivityResult(0xFFFF, Activity.RESULT_CANCELED, new Intent().putExtra("authAccount", "x"));
        settle();
        // A cancelled result sends nothing, so only the earlier switch message is counted among
        // all the messages.
        assertEquals(1, UnityPlayer.messages.stream().filter(m -> m[1].equals("SwitchAccountCallBack")).count());
    }

    @Test
    public void serverFailuresReachUnity() throws Exception {
        guestLogin();
        // The server is stopped only after the guest login, so each call below reaches the server
        // and fails there.
        GameServer.stop();
        plugin.FacebookLogin("fb-token-3", "fb-user-3");
        assertEquals("Facebook login got error. The error code :4000", resultText(await("LoginFailedCallBack"), "Facebook"));
        plugin.GooglePlayLogin("gp-e@gmail.com");
        assertEquals("GooglePlay login failed with error code:4000", resultText(await("LoginFailedCallBack"), "Google_Play"));
        plugin.FacebookBinding("fb-user-4", "fb-user-4");
        // A binding failure passes on the failure text from the SDK, not the plugin's own wording.
        assertEquals("IGG error 4000", resultText(await("AccountBindingFailedCallBack"), "Facebook"));
        plugin.CheckIsBound("FACEBOOK");
        // When the server fails, CheckIsBound answers with an empty JSON object instead of false
        // values.
        assertEquals("{}", await("CheckIsBoundCallback"));
    }
}
