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
        IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder()
                .url(IGGURLHelper.getServerURL() + "/appconf/load")
                .parameters(parameters);
        new IGGService().CGIRequest(builder, new IGGService.CGIAnswerListener() {
            @Override
            public void onAnswer(IGGException e, JSONObject data) {
                if (e.isOccurred()) {
                    listener.onAppConfigLoadFinished(e, null);
                } else {
                    listener.onAppConfigLoadFinished(null, new IGGAppConfig(data, IGGAppConfig.Source.SERVER));
                }
            }
        });
    }
}
