/*
 * Checks IGGSDKPlugin's account flows the way Unity drives them: init and debug logging, the
 * storage-permission gate on SDK initialisation, guest login, auto login, and clearing the
 * session. Each test calls a plugin method and then reads Unity's callback through await.
 * resultText and result unwrap the JSON envelope that social-account callbacks share, which holds
 * SocialAccountType and Result. SocialAccountTest imports these two helpers statically, so
 * changing their checks affects both classes.
 */
package com.syvitia.sdkbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.stubserver.GameServer;
import com.syvitia.util.LocalStorage;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountCoreTest extends PluginTestSupport {

    /** The Result text of a social-account callback of type. */
    static String resultText(String callback, String type) {
        // The type check makes a callback for the wrong account type fail the test here instead of
        // being read as if it matched.
        JsonObject message = JsonParser.parseString(callback).getAsJsonObject();
        assertEquals(type, message.get("SocialAccountType").getAsString());
        // Result is always read as a string; for success callbacks that string is itself JSON,
        // which result parses.
        return message.get("Result").getAsString();
    }

    /**
     * Used for success callbacks whose Result text is a JSON object; failure callbacks carry plain
     * text and go through resultText instead.
     */
    static JsonObject result(String callback, String type) {
        return JsonParser.parseString(resultText(callback, type)).getAsJsonObject();
    }

    @Test
    public void initConfiguresTheSdkAndSwitchesDebugLog() {
        // The game id comes from Init("1051", ...) in PluginTestSupport.startPlugin; the push
        // storage service reads the same value.
        assertEquals("1051", IGGSDK.sharedInstance().getGameId());
        assertEquals("1051", new IGGGeTuiPushStorageService(plugin).currentGameId());
        plugin.Init(false);
        IGGSDKPlugin.DebugLog("hidden");
        plugin.Init(true);
        IGGSDKPlugin.DebugLog("shown");
        // Messages were cleared in setup, so a count of exactly one shows that neither Init call
        // sent anything and that "hidden" was dropped while logging was off.
        assertEquals(1, UnityPlayer.messages.size());
        assertEquals("SopDebugLog", UnityPlayer.messages.get(0)[0]);
        // startsWith allows the plugin to send more text after the logged string.
        assertTrue(UnityPlayer.messages.get(0)[2].startsWith("shown"));
    }

    @Test
    public void initAsksForStoragePermissionOnlyWhenExternalStorageIsOn() {
        // A one-element array lets the anonymous listener increment a count the test can read.
        final int[] finished = {0};
        IGGSDK.IGGSDKinitFinishListener listener = new IGGSDK.IGGSDKinitFinishListener() {
            @Override
            public void finish() {
                finished[0]++;
            }
        };
        IGGSDK.sharedInstance().setUseExternalStorage(true);
        IGGSDK.sharedInstance().initialize(listener);
        assertEquals(0, finished[0]);
        // With external storage on and the permission not yet held, initialize asks with request
        // code 10 and holds back finish until an answer comes.
        assertEquals(10, shadowOf(plugin).getLastRequestedPermission().requestCode);
        plugin.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        // Even a denied answer finishes initialisation.
        assertEquals(1, finished[0]);

        IGGSDK.sharedInstance().setDevicePermissionsDelegate(Login.sharedInstance().new GamePermissionsDelegate());
        IGGSDK.sharedInstance().initialize(listener);
        plugin.onRequestPermissionsResult(10, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(2, finished[0]);

        shadowOf(plugin.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IGGSDK.sharedInstance().initialize(listener);
        // Once the permission is granted, initialize finishes at once and nothing is answered.
        assertEquals(3, finished[0]);
    }

    @Test
    public void guestLoginGivesTheSameAccountOnTheSameDevice() throws Exception {
        plugin.GuestLogin();
        JsonObject first = result(await("LoginSuccessfulCallBack"), "Guest");
        assertEquals(IGGSDK.sharedInstance().getDeviceRegisterId(), first.get("DeviceId").getAsString());
        assertEquals("GUEST", first.get("LoginType").getAsString());
        assertEquals(first.get("IggId").getAsString(), IGGAccountSession.currentSession.getIGGId());
        // The session is also written to the "igg_login_session" storage under IGGId, which is
        // what AutoLogin later restores.
        assertEquals(first.get("IggId").getAsString(), new LocalStorage(plugin, "igg_login_session").readString("IGGId"));

        plugin.GuestLogin();
        JsonObject second = result(await("LoginSuccessfulCallBack"), "Guest");
        assertEquals(first.get("IggId"), second.get("IggId"));
        // The same device keeps the same IggId, but each login issues a new AccessKey.
        assertNotEquals(first.get("AccessKey"), second.get("AccessKey"));
    }

    @Test
    public void guestLoginReportsAServerFailure() throws Exception {
        GameServer.stop();
        plugin.GuestLogin();
        // With GameServer stopped the request fails, and the plugin reports error code 4000 in its
        // own wording.
        assertEquals("GuestLogin failed with error:4000", resultText(await("LoginFailedCallBack"), "Guest"));
    }

    @Test
    public void autoLoginRestoresTheSavedSessionThenSetsUpPush() throws Exception {
        plugin.GuestLogin();
        String iggId = result(await("LoginSuccessfulCallBack"), "Guest").get("IggId").getAsString();
        // An empty in-memory session forces AutoLogin to restore the account from the saved
        // storage rather than reuse the live session.
        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(null, "", "", false, "", null, "");

        plugin.AutoLogin();
        JsonObject auto = result(await("LoginSuccessfulCallBack"), "Auto");
        assertEquals(iggId, auto.get("IggId").getAsString());
        assertTrue(IGGAccountSession.currentSession.isValid());
        assertEquals(iggId, IGGAccountSession.currentSession.getIGGId());
        assertTrue(IGGPushNotification.getCurrent() != null);
    }

    @Test
    public void autoLoginWithoutASavedSessionLogsInAsGuest() throws Exception {
        plugin.AutoLogin();
        // With nothing saved, AutoLogin falls back to a guest login, so the callback's type is
        // Guest, not Auto.
        result(await("LoginSuccessfulCallBack"), "Guest");
    }

    @Test
    public void autoLoginWithARefusedSessionFails() throws Exception {
        LocalStorage saved = new LocalStorage(plugin, "igg_login_session");
        saved.writeString("IGGId", "999");
        saved.writeString("accesskey", "unknown");
        saved.writeString("loginType", "GUEST");
        // With an expiry far in the future the saved session looks current, so it reaches the
        // server, which refuses the unknown key.
        saved.writeString("expireAt", "2999-01-01 00:00:00");
        plugin.AutoLogin();
        assertEquals("34109", resultText(await("LoginFailedCallBack"), "Auto"));
    }

    @Test
    public void autoLoginWithoutNetworkSendsNothing() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) plugin.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        plugin.AutoLogin();
        // settle counts every message since setup, so 0 means AutoLogin sent Unity nothing at all
        // while offline.
        assertEquals(0, settle());
    }

    @Test
    public void clearSessionInvalidatesTheSession() throws Exception {
        plugin.GuestLogin();
        await("LoginSuccessfulCallBack");
        plugin.ClearSession();
        assertFalse(IGGAccountSession.currentSession.isValid());
        // ClearSession also blanks the stored IGGId, so a later AutoLogin has nothing to restore.
        assertEquals("", new LocalStorage(plugin, "igg_login_session").readString("IGGId"));
        plugin.CheckIsBound("FACEBOOK");
        // With no valid session, CheckIsBound answers with this plain text instead of a JSON map.
        assertEquals("Session Not Valid", await("CheckIsBoundCallback"));
    }
}
