package com.syvitia.sdk.account;

import android.app.Activity;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGLoginService;

import java.util.Map;

/**
 * Binds a third-party account to the current session's account. The server refuses an id that
 * another account holds ("bound elsewhere") with success "0", an error_code and its message; a bind
 * that succeeds marks the session as bound.
 */
public class IGGAccountBind {
    public interface BindListener {
        void onBindFinished(IGGException ex, boolean isBinded, boolean boundElsewhere, boolean needBindLogin);
    }

    public interface BindWeChatListener {
        void onBindFinished(IGGException ex, boolean isBinded, String code, String desc);
    }

    /** The server finds the Facebook user id from the token. */
    public void facebookBind(String accessToken, final BindListener listener) {
        bind("facebook", "", accessToken, listener);
    }

    public void bindToGooglePlay(String account, Activity activity, final BindListener listener) {
        bind("google_play", account, "", listener);
    }

    /** code and desc are the server's error_code and message (code "0" on success). */
    public void bindToWeChat(String code, final BindWeChatListener listener) {
        new IGGLoginService().thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(), "wechat", "", code,
                new IGGLoginService.LoginOperationListener() {
                    @Override
                    public void onLoginOperationFinished(IGGException error, Map<String, Object> responseMap) {
                        boolean ok = bound(error, responseMap);
                        String code = error.isOccurred() ? error.getCode() : (String) responseMap.get("error_code");
                        listener.onBindFinished(error, ok, code, (String) responseMap.get("error"));
                    }
                });
    }

    private void bind(String type, String platformId, String token, final BindListener listener) {
        new IGGLoginService().thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(), type, platformId, token,
                new IGGLoginService.LoginOperationListener() {
                    @Override
                    public void onLoginOperationFinished(IGGException error, Map<String, Object> responseMap) {
                        boolean ok = bound(error, responseMap);
                        if (error.isNone() && !ok) {
                            error = IGGException.exception((String) responseMap.get("error_code"));
                        }
                        listener.onBindFinished(error, ok, "1".equals(responseMap.get("bound_elsewhere")), false);
                    }
                });
    }

    private static boolean bound(IGGException error, Map<String, Object> responseMap) {
        boolean ok = error.isNone() && "1".equals(responseMap.get("success"));
        if (ok) {
            IGGAccountSession.currentSession.setHasBind(true);
        }
        return ok;
    }
}
