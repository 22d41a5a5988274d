package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Loads one of the game's configurations from the server by name. The listener, on the main
 * thread, gets a null exception and the configuration on success, else the error and null.
 */
public class IGGAppConfigService {
    public interface AppConfigListener {
        void onAppConfigLoadFinished(IGGException ex, IGGAppConfig appconfig);
    }

    public void load(String name, IGGSDKConstant.IGGAppConfigContentFormat format, final AppConfigListener listener) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("name", name);
        parameters.put("format", format.name());
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .url(IGGURLHelper.getServerURL() + "/appconf/load")
                .parameters(parameters)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, JSONObject responseData, String responseString) {
                        e = IGGCGIServiceLegacyRequest.answerError(e, responseString);
                        if (e.isOccurred()) {
                            listener.onAppConfigLoadFinished(e, null);
                        } else {
                            listener.onAppConfigLoadFinished(null, new IGGAppConfig(responseData, IGGAppConfig.Source.SERVER));
                        }
                    }
                })
                .build();
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
    }
}
