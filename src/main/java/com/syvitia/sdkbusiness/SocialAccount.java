/*
 * Runs Facebook and WeChat login and binding against the account SDK, and reports each outcome
 * through Login.SocialAccountCallback with the Login callback names. The Facebook entry points
 * share HandleFacebook, where OperateType selects either facebookBind or loginWithFacebook and
 * also selects the login or binding callback names. The WeChat entry points first get an auth code
 * through WeChatLogin, then log in or bind with that code. A login that returns a non-null session
 * rebuilds push registration through updatePushnotification before reporting a JSON result shaped
 * like Login's. The class also keeps a lazily created IWXAPI and the last WeChat BaseResp, which
 * other code sets and reads.
 */
package com.syvitia.sdkbusiness;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.sdkbusiness.wechat.WeChatLogin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class SocialAccount {
    public static final String TAG = "SocialAccount";

    // -------------------------------------------------------------------------------
    // singleton
    // -------------------------------------------------------------------------------
    private static SocialAccount instance;

    /**
     * Lazily created on first call; every caller shares the same WeChat API object and the same
     * stored response.
     */
    public static SocialAccount sharedInstance() {
        if (instance == null) {
            instance = new SocialAccount();
        }
        return instance;
    }

    private Activity getActivity() {
        return IGGSDKPlugin.instance().getActivity();
    }

    // ----------------------------------------------------------------------
    // Facebook Login & Binding
    // ----------------------------------------------------------------------
    public void FacebookLogin(String accessToken, String userId) {
        // The access token and user id go to the SDK as received; only the login path uses userId.
        HandleFacebook(OperateType.LOGIN, accessToken, userId);
    }

    public void FacebookBinding(String accessToken, String userId) {
        HandleFacebook(OperateType.BIND, accessToken, userId);
    }

    /**
     * The three callback helpers choose the binding name for BIND and the login name otherwise,
     * and always send account type Facebook.
     */
    void FacebookSuccessfulCallback(OperateType type, String message) {
        String callbackFunc = Login.LoginSuccessfulCallBack;
        if (type == OperateType.BIND) { callbackFunc = Login.BindingSuccessfulCallBack; }
        Login.SocialAccountCallback(callbackFunc,
                "Facebook",
                message);
    }
    void FacebookFailedCallback(OperateType type, String message) {
        String callbackFunc = Login.LoginFailedCallBack;
        if (type == OperateType.BIND) { callbackFunc = Login.BindingFailedCallBack; }
        Login.SocialAccountCallback(callbackFunc,
                "Facebook",
                message);
    }
    void FacebookCancelCallback(OperateType type, String message) {
        String callbackFunc = Login.LoginCancelledCallBack;
        if (type == OperateType.BIND) { callbackFunc = Login.BindingCancelCallBack; }
        Login.SocialAccountCallback(callbackFunc,
                "Facebook",
                message);
    }

    public void HandleFacebook(final OperateType type, String accessToken, final String userId) {
        Log.e(TAG, "start HandleFacebook: " + type);
        // Binding uses only the access token and adds Facebook to the current account; the login
        // path below replaces the session.
        if(type == OperateType.BIND) {
            IGGAccountBind bindObj = new IGGAccountBind();
            bindObj.facebookBind(accessToken, new IGGAccountBind.BindListener() {

                @Override
                public void onBindFinished(IGGException error,
                                           boolean isBinded, boolean isRepeat, boolean needBindLogin) {
                    // Checked in order: a bound result succeeds, a repeat sends
                    // ACCOUNT_BINDING_ALREADY_BOUND, and anything else sends the error's localized
                    // message.
                    if (isBinded) {
                        Log.e(TAG, "bind facebook account successfully!");
                        FacebookSuccessfulCallback(type, "ACCOUNT_BINDING_SUCCESS");
                    } else {
                        if (isRepeat) {
                            Log.e(TAG, "Has been bound by other accounts");
                            FacebookFailedCallback(type, "ACCOUNT_BINDING_ALREADY_BOUND");
                        } else {
                            Log.e(TAG, "Binding Facebook account failed");
                            FacebookFailedCallback(type, error.getLocalizedMessage());
                        }
                    }

                }
            });

        } else if(type == OperateType.LOGIN) {
            IGGAccountLogin accountLogin = new IGGAccountLogin();
            accountLogin.loginWithFacebook(userId, accessToken,
                    new IGGLoginListener() {

                        // An expired local session is ignored on this path; only onLoginFinished
                        // reports a result.
                        @Override
                        public void onLocalSessionExpired(
                                boolean expired,
                                IGGAccountSession lastSession) {
                        }

                        @Override
                        public void onLoginFinished(IGGException error,
                                                    IGGAccountSession session) {
                            // An SDK error sends a message that includes the error code.
                            if (error.isOccurred()) {
                                Log.e(TAG, "error code :" + error.getCode());
                                FacebookFailedCallback(type, "Facebook login got error. The error code :"+error.getCode());

                            } else {
                                // A null session reports failure with the user id in the message.
                                if (session == null) {
                                    Log.e(TAG, "Failed to switch facebook account(" + userId + ")!");
                                    FacebookFailedCallback(type, "Failed to switch facebook account(" + userId + ")!");
                                } else {
                                    // Push is rebuilt for any non-null session, before the
                                    // validity check that decides whether a success is sent.
                                    updatePushnotification();
                                    Log.e("loginWithGooglePlay","Back to IndexActivity");
                                    if(session.isValid()) {
                                        Log.e(TAG, "Login successfully after switching facebook account(" + userId+"), Accesskey changed");
                                        String pBind = "0";
                                        if(session.isHasBind()) {
                                            pBind = "1";
                                        }

                                        Log.e(TAG, session.getIGGId()+ "===>" +session.getLoginType());
                                        Log.e(TAG, "Login successfully after switching account, Accesskey changed");
                                        // Same fields as Login's result, but Email carries the
                                        // Facebook user id passed in, not an address.
                                        String result = String.format(
                                                "{\"IggId\":\"%s\",\"AccessKey\":\"%s\",\"DeviceId\":\"%s\",\"IsBind\":\"%s\",\"Email\":\"%s\",\"LoginType\":\"%s\"}",
                                                session.getIGGId(),
                                                session.getAccesskey(),
                                                IGGSDK.sharedInstance().getDeviceRegisterId(),
                                                pBind,
                                                userId,
                                                session.getLoginType()
                                        );

                                        FacebookSuccessfulCallback(type, result);
                                    }

                                }
                            }
                        }
                    });
        }

    }

    /**
     * Push is rebuilt only outside mainland China, with the current session's id.
     */
    private void updatePushnotification(){
        if (!IGGSDK.sharedInstance().isChinaMainland()) {
            // The first initialize makes getCurrent return the GCM push object to uninitialize;
            // initializing again and reading getCurrent afresh gives the object the receiver is
            // registered on.
            IGGPushNotification.sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
            IGGGCMPushNotification gcmPush = (IGGGCMPushNotification) IGGPushNotification.getCurrent();
            gcmPush.uninitialize();
            Log.e(TAG, "GCMPush");
            IGGPushNotification.sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
            IGGGCMPushNotification newGcmPush = (IGGGCMPushNotification) IGGPushNotification.getCurrent();
            newGcmPush.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver only reads the notification action extra and logs it.
                    String newMessage = intent
                            .getExtras()
                            .getString("com.syvitia.sdk.push.NOTIFICATION_ACTION");
                    // a new notificaion received
                    Log.i(TAG, newMessage);
                }
            });
        }

    }

    // ----------------------------------------------------------------------
    // WeChat Login & Binding
    // ----------------------------------------------------------------------
    public void WechatLogin() {
        // Login takes two steps: WeChatLogin asks for an auth code using the application context,
        // then onSuccess exchanges that code for a session.
        WeChatLogin wxlogin = WeChatLogin.getInstance();

        wxlogin.WXLogin(getActivity().getApplicationContext(), new WeChatLogin.WeChatLoginListener() {

            @Override
            public void onSuccess(String weAuthCode) {
                Log.e(TAG, "weAuthCode: " + weAuthCode);

                // login logic.
                IGGAccountLogin accountLogin = new IGGAccountLogin();
                accountLogin.loginWithWeChat(weAuthCode,new IGGLoginListener() {

                    @Override
                    public void onLocalSessionExpired(
                            boolean expired,
                            IGGAccountSession lastSession) {
                    }

                    @Override
                    public void onLoginFinished(IGGException error,
                                                IGGAccountSession session) {
                        // An SDK error sends the code under type WeChat.
                        if (error.isOccurred()) {
                            Log.e(TAG, "error code :" + error.getCode());
                            Login.SocialAccountCallback(Login.LoginFailedCallBack, "WeChat", "Wechat login got error. The error code :" + error.getCode());

                        } else {
                            // A null session sends a plain failure message.
                            if (session == null) {
                                Log.e(TAG, "Failed to switch facebook account()!");
                                Login.SocialAccountCallback(Login.LoginFailedCallBack, "WeChat", "Failed to switch wechat account()!");
                            } else {
                                // As with Facebook, push is rebuilt before the session's validity
                                // is checked.
                                updatePushnotification();
                                if(session.isValid()) {
                                    Log.e(TAG, "Login successfully after switching wechat account(), Accesskey changed");
                                    String pBind = "0";
                                    if(session.isHasBind()) {
                                        pBind = "1";
                                    }

                                    Log.e(TAG, session.getIGGId()+ "===>" +session.getLoginType());
                                    Log.e(TAG, "Login successfully after switching account, Accesskey changed");
                                    // Email carries the session's third-platform id instead of an
                                    // address.
                                    String result = String.format(
                                            "{\"IggId\":\"%s\",\"AccessKey\":\"%s\",\"DeviceId\":\"%s\",\"IsBind\":\"%s\",\"Email\":\"%s\",\"LoginType\":\"%s\"}",
                                            session.getIGGId(),
                                            session.getAccesskey(),
                                            IGGSDK.sharedInstance().getDeviceRegisterId(),
                                            pBind,
                                            session.getThirdPlatformId(),
                                            session.getLoginType()
                                    );
                                    Login.SocialAccountCallback(Login.LoginSuccessfulCallBack,"WeChat", result);
                                }

                            }
                        }
                    }
                });
            }

            @Override
            public void onError(BaseResp baseResp) {
                // A failed auth step reports WeChat's own errCode, before any account SDK call is
                // made.
                Log.e(TAG, "get error errCode ：" + baseResp.errCode);
                Login.SocialAccountCallback(Login.LoginFailedCallBack, "WeChat", "Wechat account login failed with error:" + baseResp.errCode);
            }

            @Override
            public void onUninstall() {
                // A missing WeChat app is reported as a login failure.
                Login.SocialAccountCallback(Login.LoginFailedCallBack, "WeChat", "Wechat is not installed.");
            }
        });
    }

    /**
     * Same auth-code step as WechatLogin, but the code binds WeChat to the current account and
     * results go to the binding callbacks.
     */
    public void WechatBinding() {
        WeChatLogin wxlogin = WeChatLogin.getInstance();

        wxlogin.WXLogin(getActivity().getApplicationContext(), new WeChatLogin.WeChatLoginListener() {

            @Override
            public void onSuccess(String weAuthCode) {
                Log.e(TAG, "weAuthCode: " + weAuthCode);

                // bind logic.
                IGGAccountBind bindObj = new IGGAccountBind();
                bindObj.bindToWeChat(weAuthCode,new IGGAccountBind.BindWeChatListener() {

                    @Override
                    public void onBindFinished(IGGException error,
                                               boolean isBinded, String code, String desc) {
                        // Only isBinded decides the outcome; the failure message carries the
                        // returned code, and desc is only logged.
                        if (isBinded) {
                            Log.e(TAG, "bind success! code:" + code + "description:" + desc);
                            Login.SocialAccountCallback(Login.BindingSuccessfulCallBack,"WeChat", "Binding Wechat account successfully!");
                        } else {
                            Log.e(TAG, "bind fail! code:" + code + "description:" + desc);
                            Login.SocialAccountCallback(Login.BindingFailedCallBack,"WeChat", "Binding Wechat account failed with error:"+ code);
                        }
                    }
                });
            }

            @Override
            public void onError(BaseResp baseResp) {
                Log.e(TAG, "get error errCode ：" + baseResp.errCode);
                // Auth errors before binding are sent under the binding failure name.
                Login.SocialAccountCallback(Login.BindingFailedCallBack, "WeChat","Binding Wechat account failed with error:"+ baseResp.errCode);
            }

            @Override
            public void onUninstall() {
                Login.SocialAccountCallback(Login.BindingFailedCallBack, "WeChat", "Wechat is not installed.");
            }
        });
    }

    /**
     * Selects both the SDK call in HandleFacebook and the callback names in the three Facebook
     * helpers.
     */
    private enum OperateType{
        LOGIN,BIND
    }

    // ------------------------------------------------------------------
    // wechat
    // ------------------------------------------------------------------
    private IWXAPI weixinAPI = null;
    private BaseResp resp;

    /**
     * Created on first call with the application context and then reused, so later calls ignore
     * any change of activity.
     */
    public IWXAPI getWeixinAPI() {
        if (weixinAPI == null) {
            weixinAPI = WXAPIFactory.createWXAPI(getActivity().getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        }
        return weixinAPI;
    }



    /**
     * Returns whatever setResp stored last, or null before any call.
     */
    public BaseResp getResp() {
        return resp;
    }

    /**
     * Kept until IGGSDKPlugin.onResume hands it to WeChatLogin.onResumeLogin once.
     */
    public void setResp(BaseResp resp) {
        this.resp = resp;
    }



}
