/*
 * Runs a WeChat OAuth login and relays its outcome. WXLogin stores the listener, stops with
 * onUninstall when WeChat is absent, re-registers the app id and sends a SendAuth request with
 * user-info scope. The answer arrives later through onResumeLogin, which hands the auth code or
 * the failing response to the stored listener. The listener is a single field on a singleton, so a
 * second WXLogin made before the first answer replaces who is told the result.
 */
package com.syvitia.sdkbusiness.wechat;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdkbusiness.SocialAccount;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信登录管理类
 */

public class WeChatLogin {
    private WeChatLoginListener weChatLoginListener;
    private String weChatCode;
    private static WeChatLogin instance = null;

    private WeChatLogin() {
    }
    
    /**
     * 单例对象
     * 线程安全
     */
    public static synchronized WeChatLogin getInstance() {
        if (instance == null) {
            instance = new WeChatLogin();
        }
        return instance;
    }

    /**
     * 发起微信登录
     */
    public void WXLogin(Context context,WeChatLoginListener listener) {

        weChatLoginListener = listener;
        IWXAPI api = SocialAccount.sharedInstance().getWeixinAPI();
        if(!api.isWXAppInstalled()){
            Log.e("WeChatLogin","微信未安装");
            listener.onUninstall();
            return;
        }
        api.unregisterApp();
        api.registerApp("YOUR_WECHAT_APP_ID");        //向微信注册你的appId
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);                            //发起微信登录请求
    }



    // 处理微信授权回调结果，回传给外部监听
    public void onResumeLogin(BaseResp baseResp) {
        // On success the response is cast to SendAuth.Resp, so only login responses may be passed
        // in here.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            //code返回码
            weChatCode = ((SendAuth.Resp) baseResp).code;
            Log.e("onResumeLogin","code: onSuccess");

            // 微信信息回传给外部回传接口
            weChatLoginListener.onSuccess(weChatCode);

        } else {

            weChatLoginListener.onError(baseResp);
        }
    }


    public interface WeChatLoginListener {
        void onError(BaseResp baseResp);
        void onSuccess(String mCode);
        void onUninstall();
    }
}
