/*
 * The Unity activity that also serves as the Java bridge. Unity calls its public methods for
 * logins, bindings, products and purchases, translation, rating, SDK setup and URL lookups, and
 * most of them forward to singleton helpers. Results return through SendMessageToUnity to the
 * IGGSdkHandler game object. onCreate stores the activity in mContext, which instance() and
 * getActivity() hand to the helpers, so they work only after onCreate. onActivityResult and
 * onRequestPermissionsResult route platform callbacks by request code to the helpers that started
 * them, and onResume finishes a pending WeChat login.
 */
package com.syvitia.sdkbusiness;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvitia.sdk.IGGDevicePermissionsDelegate;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLBundle;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.payment.google.IGGPayment;
import com.syvitia.sdkbusiness.wechat.WeChatLogin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class IGGSDKPlugin extends UnityPlayerActivity {
    /**
     * Assigned in onCreate and static, so helpers such as GoogleIap can reach the activity without
     * holding a reference. It is null before onCreate.
     */
    public static IGGSDKPlugin mContext;
    /**
     * Names of Unity methods that receive the rate-us, switch-account and bind-account results.
     */
    String RateUsSuccessfulCallBack = "RateUsSuccessfulCallBack";
    String RateUsFailedCallBack = "RateUsFailedCallBack";
    String SwitchAccountCallBack = "SwitchAccountCallBack";
    String BindAccountCallBack = "BindAccountCallBack";
    String AlertDialogStr = "";

    protected static final String MANAGER_NAME = "GoogleCloudMessagingManager";
    public static final String TAG = "IGGSDKPlugin";
    public static final int RESULT_OK = -1;
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_GCM_SENDER_ID = "sender_id";
    public static final String EXTRA_MESSAGE = "message";

    // Whether DebugLog forwards messages to Unity
    private static boolean isAppPrintLog = true;
    private static boolean _isAppInForeground;
    private static IGGSDKPlugin _instance;

    protected Class<?> _unityPlayerClass;
    /**
     * The Unity GameObject name that receives every SendMessageToUnity call.
     */
    private String MessageId = "IGGSdkHandler";

    /**
     * The request code for the device permission request, matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 10;
    /**
     * Holds the SDK's continuation until the user answers the permission dialog. It is cleared
     * before it runs, so it runs at most once per request.
     */
    private Runnable permissionRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // An IllegalArgumentException from super.onCreate is printed and swallowed, so mContext is
        // still assigned afterward.
        try {
            super.onCreate(savedInstanceState);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        mContext = this;
        try {
            // Forces the AsyncTask class to load on the main thread during onCreate. Any failure
            // is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WeChat response is cleared from SocialAccount before it is handed on, so a later
        // resume does not process it again.
        BaseResp resp = SocialAccount.sharedInstance().getResp();
        if (resp != null) {
            SocialAccount.sharedInstance().setResp(null);
            WeChatLogin.getInstance().onResumeLogin(resp);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns UnityPlayer.currentActivity, which is a separate source from the mContext that
     * getActivity returns.
     */
    public static Activity GetActivity() {
        return UnityPlayer.currentActivity;
    }

    public void SendMessageToUnity(String pFunctionName, String pContext) {
        UnitySendMessage(MessageId, pFunctionName, pContext);
    }

    protected static void UnitySendMessage(String gameObjectName, String methodName, String _params) {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, _params);
    } 

    public static IGGSDKPlugin instance() {
        return mContext;
    }
    

    /**
     * Sends to the SopDebugLog object's GetMessage method when enabled. For example, DebugLog("x")
     * sends "x -from IGGSDKPlugin log-".
     */
    public static void DebugLog(String pString) {
        if (isAppPrintLog) {
            UnitySendMessage("SopDebugLog", "GetMessage", pString+" -from IGGSDKPlugin log-");
        }
    }

    /**
     * Only toggles DebugLog forwarding. The four-string Init overload is the one that sets up the
     * SDK.
     */
    public void Init(boolean pIsLogPrint) {
        isAppPrintLog = pIsLogPrint;
    }

    public Activity getActivity() {
        return mContext;
    }

    /**
     * Returns true whenever mContext is non-null. The catch only logs through DebugLog.
     */
    protected boolean isActivityAlive() {
        try {
            Activity act = getActivity();
            if (act != null) {
                return true;
            }
        } catch (Exception e) {
            DebugLog("Activity is null so we are not running currently");
        }
        return false;
    }

    
    /**
     * Posts the login to the main looper one second later, so this method returns at once and
     * Unity learns the result only through later messages.
     */
    public void GuestLogin() {
        Handler handlerTimer = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                Login.sharedInstance().GuestLogin();
            }
        }; // create Runnable
        handlerTimer.postDelayed(r, 1000);
    }

    public void AutoLogin() {
        Log.e("IGGSDKPlugin","Calling AutoLogin");
        Handler handlerTimer = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                Login.sharedInstance().AutoLogin();
            }
        }; // create Runnable
        handlerTimer.postDelayed(r, 1000);
    }

    
    /**
     * Delayed one second on the main thread like the logins. The result comes back as
     * GetProductSuccessfulCallBack or GetProductFailedCallBack.
     */
    public void GetProductList() {
        Handler handlerTimer = new Handler(Looper.getMainLooper());
        final Runnable r = new Runnable() {
            public void run() {
                GoogleIap.sharedInstance().getProductJson();
            }
        }; // create Runnable
        handlerTimer.postDelayed(r, 1000);
    }

    
    /**
     * Runs GoogleIap.pay directly on the calling thread, with no delay.
     */
    public void BuyProduct(String productId) {
        GoogleIap.sharedInstance().pay(productId);
    }

    
    public void Translate(String text, String targetLanguage, String sourceLanguage) {
        TextTranslator.sharedInstance().Translate(text, targetLanguage, sourceLanguage);
    }

    /**
     * Returns the helper's email array directly to the Unity caller.
     */
    public String[] GetGoogleAccount() {
       return GoogleAccount.sharedInstance().getLocalRegisteredEmails();
    }

    
    /**
     * Overloaded: this variant takes an account string, while the no-argument GooglePlayLogin
     * calls GoogleLogin.
     */
    public void GooglePlayLogin(String account) {
        GoogleAccount.sharedInstance().googlePlayLogin(account);
    }

    
    public void GooglePlayBinding(String account) {
        GoogleAccount.sharedInstance().bindToGoolePlay(account);
    }

    public void FacebookLogin(String accessToken, String userId) {
        SocialAccount.sharedInstance().FacebookLogin(accessToken, userId);
    }

    public void FacebookBinding(String accessToken, String userId) {
        SocialAccount.sharedInstance().FacebookBinding(accessToken, userId);
    }
    
    public void GooglePlayLogin() {
        GoogleAccount.sharedInstance().GoogleLogin();
    }

    public void GooglePlayBinding() {
        GoogleAccount.sharedInstance().GoogleBinding();
    }
    
    
    public void WechatLogin() {
        SocialAccount.sharedInstance().WechatLogin();
    }

    public void WechatBinding() {
        SocialAccount.sharedInstance().WechatBinding();
    }

    
    public void CheckIsBound(String accountType) {
        Login.sharedInstance().checkIsBound(accountType);
    }

    public void GetAppConfig() {
        Configs.sharedInstance().GetAppConfig();
    }

    public void RateUs() {
        // A market: URI opens this package's store page. The success message is sent as soon as
        // startActivity returns, not after the user has rated.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
            SendMessageToUnity(RateUsSuccessfulCallBack,  "Rate app successfully");
        } catch (ActivityNotFoundException e) {
            SendMessageToUnity(RateUsFailedCallBack,  "Unable to find market app");            
        }
    }

    public void ClearSession() {
        IGGAccountSession.invalidateCurrentSession();
    }

    /**
     * Both delegates are set before initialize is called. setApplication reads getActivity(), so
     * onCreate must have run before this. The four keys are passed to the SDK unchanged.
     */
    public void Init(String gameId, String secretKey, String enhancedSecretKey, String licenseKey) {
        
        // supplies character and server info to the SDK
        IGGSDK.sharedInstance().setGameDelegate(new GameDelegate());

        // asks for device permissions when the SDK needs them
        IGGSDK.sharedInstance().setDevicePermissionsDelegate(new GamePermissionsDelegate());

        IGGSDK.sharedInstance().setFamily(IGGSDKConstant.IGGFamily.IGG);

        IGGSDK.sharedInstance().setGameId(gameId);
        IGGSDK.sharedInstance().setSecretKey(secretKey);
        IGGSDK.sharedInstance().setEnhancedSecretKey(enhancedSecretKey);
        IGGSDK.sharedInstance().setPaymentKey(licenseKey);

        // GCM sender ID for push messages
        IGGSDK.sharedInstance().setGCMSenderId("YOUR_GCM_SENDER_ID");

        // push messages are handled by the SDK
        IGGSDK.sharedInstance().setPushMessageCustomHandle(this.getActivity(), false);

        // The regional center and the data center are both set to SND.
        IGGSDK.sharedInstance().setRegionalCenter(IGGSDKConstant.IGGIDC.SND);

        IGGSDK.sharedInstance().setDataCenter(IGGSDKConstant.IGGIDC.SND);

        IGGSDK.sharedInstance().setChinaMainland(false);

        IGGSDK.sharedInstance().setUseExternalStorage(false);

        IGGSDK.sharedInstance().setSwitchHttps(false);

        IGGSDK.sharedInstance().setApplication(this.getActivity().getApplication());

        IGGSDK.sharedInstance().setUMSTransportSecurityEnabled(true);

        // Initialize the SDK
        IGGSDK.sharedInstance().initialize(new InitFinish());
    }

    /**
     * finish has an empty body, so Unity receives no message when SDK initialization completes.
     */
    public class InitFinish implements IGGSDK.IGGSDKinitFinishListener{
        @Override
        public void finish() {
        }
    } 

    /**
     * Both methods return new objects with fixed values: character id "1" named "name", and server
     * id "1".
     */
    public class GameDelegate implements IGGGameDelegate {
        @Override
        public IGGCharacter getCharacter(){
            IGGCharacter character = new IGGCharacter();
            character.setCharId("1");
            character.setCharName("name");
            return character;
        }

        @Override
        public IGGServerInfo getServerInfo(){
            IGGServerInfo serverInfo = new IGGServerInfo();
            serverInfo.setServerId("1");
            return serverInfo;
        }

    }

    public class GamePermissionsDelegate implements IGGDevicePermissionsDelegate {
        private int sdkVersion;

        /**
         * TargetApi(M) covers requestPermissions, which is called only behind the SDK_INT >= M
         * check. The runnable is stored until onRequestPermissionsResult, and the request uses
         * code 10; below API 23 there is nothing to ask and it runs at once.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void requestDeviceIdPermissions(Runnable runnable) {
            sdkVersion = Build.VERSION.SDK_INT;
            Log.e(TAG, "sdkVersion:" + sdkVersion);
            if (sdkVersion >= Build.VERSION_CODES.M) {
                IGGSDKPlugin.this.permissionRunnable = runnable;
                // The only permission requested is WRITE_EXTERNAL_STORAGE.
                final String[] PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                IGGSDKPlugin.this.getActivity().requestPermissions(PERMISSIONS, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);

            } else {
                runnable.run();
            }
        }
    }

    /** The SDK goes on once the user has answered, whether the permission was granted or not. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the stored SDK continuation only for request code 10 when one is waiting. The
        // result in grantResults is not checked.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS && permissionRunnable != null) {
            Runnable runnable = permissionRunnable;
            permissionRunnable = null;
            runnable.run();
        }
        // Login is notified of every request code, including 10.
        Login.sharedInstance().onRequestPermissionsResult(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult",requestCode+"resultcode"+resultCode);

    DebugLog("onActivityResult"+requestCode+"resultcode"+resultCode);
        // Codes 1001 and 1002 both go to GoogleAccount. The checks are separate ifs, so a code
        // that matches more than one branch runs each of them.
        if(requestCode == 1001){
            Log.i("iggsdk","resultconde:"+resultCode);
           GoogleAccount.sharedInstance().onActivityResult(requestCode,resultCode , data);
        }

        if(requestCode == 1002){
            Log.i("iggsdk","resultconde:"+resultCode);
           GoogleAccount.sharedInstance().onActivityResult(requestCode,resultCode , data);
        }

        // Purchase results go to GoogleIap.handleResult, which needs initPayment to have run.
        if(requestCode == IGGPayment.REQUEST_CODE){
            GoogleIap.sharedInstance().handleResult(requestCode, resultCode, data);
        }

        // Only RESULT_OK is forwarded, sending the authAccount extra to SwitchAccountCallBack. A
        // null data Intent throws, and the exception is caught and logged.
        if( requestCode == 0xFFFF ){// switch account
            if( resultCode == Activity.RESULT_OK ) {
                try {
                    SendMessageToUnity(SwitchAccountCallBack,  data.getStringExtra("authAccount"));                    
                }catch(Exception e) {
                    Log.e("IGGSDKPlugin", e.toString());
                }
            }
        }

        // Same handling as the switch case, but the result goes to BindAccountCallBack.
        if( requestCode == 0xFFFE ){// bind account
            if( resultCode == Activity.RESULT_OK ) {
                try {
                    SendMessageToUnity(BindAccountCallBack,  data.getStringExtra("authAccount"));                    
                }catch(Exception e) {
                    Log.e("IGGSDKPlugin", e.toString());
                }
            }
        }
    }

    /**
     * These URL getters return IGGURLBundle strings straight to the Unity caller.
     */
    public String GetPaymentLivechatURL() {
        return IGGURLBundle.sharedInstance().paymentLivechatURL();
    }

    public String GetServiceURL() {
        return IGGURLBundle.sharedInstance().serviceURL();
    }

    public String GetLivechatURL() {
        return IGGURLBundle.sharedInstance().livechatURL();
    }

    public String GetForumURL() {
        return IGGURLBundle.sharedInstance().forumURL();
    }

}
