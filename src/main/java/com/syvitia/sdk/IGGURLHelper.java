package com.syvitia.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Addresses of the game's server. Its base comes from the manifest's meta-data SERVER_URL.
 */
public class IGGURLHelper {
    public static final String SERVER_URL = "com.syvitia.sdk.SERVER_URL";

    public static String getServerURL() {
        Application application = IGGSDK.sharedInstance().getApplication();
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData.getString(SERVER_URL);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The address of the IM auth (WeChat) API at path. */
    public static String getWeChatAPI(String path) {
        return getServerURL() + "/wechat" + path;
    }
}
