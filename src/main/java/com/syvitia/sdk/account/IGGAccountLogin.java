/*
 * Logs in four ways: by refreshing the saved session, as a device guest, with a third-party token,
 * or with a Google Play account. Each way ends in the shared finish. On success, finish builds an
 * IGGAccountSession from the server's reply keys IggId, AccessKey, HasBind, ExpireAt and
 * PlatformId, then makes it current and saves it before telling the listener. On error the
 * listener gets a null session. loginWithGooglePlay wraps the result for a SwitchLoginListener,
 * always with needLogin false.
 */
package com.syvitia.sdk.account;

import android.app.Activity;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGLoginService;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in with the server. A successful login becomes the current session and is saved; the
 * listener always gets an exception, noneException on success.
 */
public class IGGAccountLogin {
    /** How long a new access key lasts, in seconds. */
    static final int KEEP_TIME = 2592000;

    public interface SwitchLoginListener {
        void onSwitchLoginFinished(IGGException ex, IGGAccountSession session, boolean needLogin);
    }

    /**
     * Restores the saved session and refreshes it with the server. A missing or expired one goes
     * to onLocalSessionExpired.
     */
    public void login(final IGGLoginListener listener, IGGDeviceGuest guest) {
        // readSaved gives an invalid session when nothing is stored. isValid is also false for a
        // past or unreadable expiry, so such a session reaches onLocalSessionExpired with
        // isExpired true and no server call is made.
        final IGGAccountSession saved = IGGAccountSession.readSaved();
        if (!saved.isValid()) {
            listener.onLocalSessionExpired(true, saved);
            return;
        }
        // The reply carries no login type or extra, so the saved ones are passed on to the
        // refreshed session.
        new IGGLoginService().refreshSession(saved.getIGGId(), saved.getAccesskey(), new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException error, Map<String, Object> responseMap) {
                finish(error, responseMap, saved.getLoginType(), saved.getExtra(), listener);
            }
        });
    }

    public void loginAsGuest(IGGDeviceGuest guest, final IGGLoginListener listener) {
        new IGGLoginService().guestLogin(guest.getDeviceId(), new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException error, Map<String, Object> responseMap) {
                // A guest login has no extra; quickCreate then keeps its own empty map.
                finish(error, responseMap, IGGSDKConstant.IGGLoginType.GUEST, null, listener);
            }
        });
    }

    public void loginWithFacebook(String userId, String accessToken, IGGLoginListener listener) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("facebook_email", userId);
        thirdLogin(IGGSDKConstant.IGGLoginType.FACEBOOK, userId, accessToken, extra, listener);
    }

    /** The server turns the WeChat auth code into the WeChat account's id. */
    public void loginWithWeChat(String code, IGGLoginListener listener) {
        // The platform id is empty and the code goes out as the verification code.
        thirdLogin(IGGSDKConstant.IGGLoginType.WECHAT, "", code, null, listener);
    }

    public void loginWithGooglePlay(String account, Activity activity, final SwitchLoginListener listener) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("email", account);
        thirdLogin(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY, account, "", extra, new IGGLoginListener() {
            // finish only calls onLoginFinished, so this callback is never reached on this path.
            @Override
            public void onLocalSessionExpired(boolean isExpired, IGGAccountSession lastLoginSession) {
            }

            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession session) {
                listener.onSwitchLoginFinished(error, session, false);
            }
        });
    }

    private void thirdLogin(final IGGSDKConstant.IGGLoginType type, String platformId, String token,
                            final Map<String, Object> extra, final IGGLoginListener listener) {
        IGGLoginInfo info = new IGGLoginInfo();
        info.setKeepTime(KEEP_TIME);
        info.setGameId(IGGSDK.sharedInstance().getGameId());
        // Locale.ENGLISH keeps the lowercasing stable on every device, e.g. "GOOGLE_PLAY" becomes
        // "google_play" even under Turkish casing rules.
        info.setType(type.name().toLowerCase(java.util.Locale.ENGLISH));
        info.setPlatformId(platformId);
        info.setVerificationCode(token);
        // All third-party types share this one service call, whatever its name says.
        new IGGLoginService().thirdFacebookAccountLogin(info, new IGGLoginService.LoginOperationListener() {
            @Override
            public void onLoginOperationFinished(IGGException error, Map<String, Object> responseMap) {
                finish(error, responseMap, type, extra, listener);
            }
        });
    }

    private static void finish(IGGException error, Map<String, Object> responseMap, IGGSDKConstant.IGGLoginType type,
                               Map<String, Object> extra, IGGLoginListener listener) {
        // error must not be null here, since it is dereferenced before anything else.
        if (error.isOccurred()) {
            listener.onLoginFinished(error, null);
            return;
        }
        // Missing reply keys become "" in quickCreate. HasBind counts as true only when it is the
        // String "1", so a numeric 1 reads as false.
        IGGAccountSession session = IGGAccountSession.quickCreate(type, (String) responseMap.get("IggId"),
                (String) responseMap.get("AccessKey"), "1".equals(responseMap.get("HasBind")),
                (String) responseMap.get("ExpireAt"), extra, (String) responseMap.get("PlatformId"));
        // The session becomes current and is saved before the listener runs, so the listener
        // already sees it in currentSession.
        session.becomeCurrent();
        listener.onLoginFinished(error, session);
    }
}
