package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;

// SKELETON: to be completed (app config)
public class IGGAppConfigService {
    public interface AppConfigListener {
        void onAppConfigLoadFinished(IGGException ex, IGGAppConfig appconfig);
    }

    public void load(String name, IGGSDKConstant.IGGAppConfigContentFormat format, AppConfigListener listener) { }
}
