/*
 * Lazily created singleton that loads the "server_config" app config through IGGAppConfigService
 * and forwards the result to Unity through IGGSDKPlugin.SendMessageToUnity. Success sends two
 * messages, the raw config string and then the client IP; a null config or an error sends one
 * failure message with a fixed text. The three callback fields hold the Unity-side method names
 * used as message targets.
 */
package com.syvitia.sdkbusiness;

import android.app.Activity;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGAppConfigService;

public class Configs {

    public static final String TAG = "Configs";
    /**
     * Created on the first sharedInstance call; the method is synchronized so concurrent first
     * calls still create one instance.
     */
    private static Configs instance = null;

    /**
     * Package-private and non-final, so other classes in this package can change the target names
     * after construction.
     */
    String AppConfigSuccessfulCallBack;
    String AppConfigFailedCallBack;
    String ClientIpCallBack;
    private Configs() {
        AppConfigSuccessfulCallBack = "AppConfigSuccessfulCallBack";
        AppConfigFailedCallBack = "AppConfigFailedCallBack";
        ClientIpCallBack = "ClientIpCallBack";
    }

    public synchronized static Configs sharedInstance() {
        if (instance == null) {
            instance = new Configs();
        }
        return instance;
    }

    Activity getActivity() {
        return IGGSDKPlugin.instance().getActivity();
    }

    /**
     * pFunctionName selects the Unity receiver method and pCallBackString is its single string
     * argument.
     */
    void CallBack(String pFunctionName, String pCallBackString) {
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName,pCallBackString);
    }


    public void GetAppConfig() {
        final IGGAppConfigService service = new IGGAppConfigService();
        service.load("server_config", IGGSDKConstant.IGGAppConfigContentFormat.DEFAULT, new IGGAppConfigService.AppConfigListener() {

            @Override
            public void onAppConfigLoadFinished(IGGException ex, IGGAppConfig appconfig) {
                // Success requires ex to be null; any non-null exception object, whatever it
                // holds, takes the failure branch.
                if (ex == null) {
                    if (appconfig != null) {
                        Log.e("GameConfig", appconfig.getRawString());
                        Log.e("GameConfig",appconfig.getId()+"");
                        Log.e("GameConfig", appconfig.getClientIp());
                        Log.e("GameConfig", appconfig.getProtocolNumber());
                        Log.e("GameConfig", appconfig.getNode());
                        Log.e("GameConfig", appconfig.getSource().name());
                        Log.e("GameConfig",appconfig.getServerTimestamp()+"");
                        Log.e("GameConfig UpdateAt", appconfig.getUpdateAt());
                        // Raw config is sent before the client IP, as two separate Unity messages.
                        CallBack(AppConfigSuccessfulCallBack,appconfig.getRawString());
                        CallBack(ClientIpCallBack,appconfig.getClientIp());
                    }else {
                        Log.e("Game configuration","Game configuration is null");
                        CallBack(AppConfigFailedCallBack,"Game configuration is null");
                    }
                } else {
                    Log.e("Game configuration","Game configuration error , Please retry the configuration");
                    CallBack(AppConfigFailedCallBack,"Game configuration error , Please retry the configuration");

                }
            }
        });
    }
}
