package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The account operations of the server's UMS service. Each answer reaches the listener as a map
 * of texts: shortErrCode from the root and every field of data (IggId, AccessKey, ExpireAt,
 * HasBind, PlatformId, success...).
 */
public class IGGLoginService {
    public interface LoginOperationListener {
        void onLoginOperationFinished(IGGException error, Map<String, Object> responseMap);
    }

    /** Binds a platform id to the account of signedKey; a refusal is success "0", not an error. */
    public void thirdAccountBind(String signedKey, String type, String platformId, String code, LoginOperationListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("signed_key", signedKey);
        parameters.put("type", type);
        parameters.put("platform_id", platformId);
        parameters.put("verification_code", code);
        post("/public/bindThirdAccount", parameters, false, listener);
    }

    /** Logs in with a third-party account (any platform, despite the name). */
    public void thirdFacebookAccountLogin(IGGLoginInfo loginInfo, LoginOperationListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", loginInfo.getType());
        parameters.put("platform_id", loginInfo.getPlatformId());
        parameters.put("verification_code", loginInfo.getVerificationCode());
        parameters.put("keep_time", String.valueOf(loginInfo.getKeepTime()));
        parameters.put("m_game_id", loginInfo.getGameId());
        post("/public/thirdAccountLogin", parameters, true, listener);
    }

    public void guestLogin(String deviceId, LoginOperationListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("device_id", deviceId);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        post("/public/guestLogin", parameters, true, listener);
    }

    /** Exchanges a saved session's key for a fresh one. */
    public void refreshSession(String iggId, String accessKey, LoginOperationListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("igg_id", iggId);
        parameters.put("signed_key", accessKey);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        post("/public/refreshSession", parameters, true, listener);
    }

    /**
     * The platform ids bound to the account of signedKey, for the comma-separated types: the data
     * holds each type asked for with the list of its bound ids.
     */
    public void getUserBind(String signedKey, String types, IGGService.CGIAnswerListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("signed_key", signedKey);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("type", types);
        new IGGService().CGIRequest(new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/getUserBind?short_code=1"))
                .parameters(parameters), listener);
    }

    /**
     * loginOperation: a shortErrCode other than 0 becomes the error of that code.
     */
    void post(String path, HashMap<String, String> parameters, final boolean loginOperation, final LoginOperationListener listener) {
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, path))
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, JSONObject responseData, String responseString) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        if (e.isOccurred()) {
                            listener.onLoginOperationFinished(e, map);
                            return;
                        }
                        map.put("shortErrCode", IGGCGIServiceLegacyRequest.shortErrCode(responseString));
                        for (Iterator<String> keys = responseData.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            map.put(key, responseData.optString(key));
                        }
                        listener.onLoginOperationFinished(loginOperation ? IGGCGIServiceLegacyRequest.answerError(e, responseString) : e, map);
                    }
                })
                .build();
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
    }
}
