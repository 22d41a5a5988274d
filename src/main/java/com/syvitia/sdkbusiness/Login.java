/*
 * Bridges an account SDK to the host engine: every login, guest login or bind check ends by
 * sending a callback name plus a string through IGGSDKPlugin.instance().SendMessageToUnity.
 * AutoLogin restores a saved session when the network is up, and switches to GuestLogin when the
 * saved session has expired. A successful login is sent as a JSON string holding the id, access
 * key, device register id, bind flag, email and login type. LoginSuccess also runs
 * successLoginWork, which sets up push handling for IGGAccountSession.currentSession.
 * GamePermissionsDelegate and onRequestPermissionsResult share permissionRunnable: the delegate
 * stores it before asking, and the result handler runs it and clears it.
 */
package com.syvitia.sdkbusiness;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.sdk.IGGDevicePermissionsDelegate;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGDeviceGuest;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.push.IGGPushNotification;
import com.syvitia.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Login {
    public static final String TAG = "Login";

    /**
     * Callback name that checkIsBound uses for every outcome: the result map, "{}" on error, or
     * the plain text "Session Not Valid".
     */
    String CheckIsBoundCallback = "CheckIsBoundCallback";
    String CallBackString = "";
    String StringGuestLoginSuccess = "34115";
    String StringGuestLoginFailed = "34109";
    /**
     * StringAutoLoginFailed is what AutoLogin sends as Result when login fails; the guest pair
     * holds the same two values as the auto pair.
     */
    String StringAutoLoginSuccess = "34115";
    String StringAutoLoginFailed = "34109";

    /**
     * These names are the pFunctionName passed to CallBack, and SocialAccount reads them too, so
     * renaming one changes what both classes send.
     */
    public static final String LoginSuccessfulCallBack = "LoginSuccessfulCallBack";
    public static final String LoginFailedCallBack = "LoginFailedCallBack";
    public static final String LoginCancelledCallBack = "LoginCancelledCallBack";
    public static final String BindingSuccessfulCallBack = "AccountBindingSuccessfulCallBack";
    public static final String BindingFailedCallBack = "AccountBindingFailedCallBack";
    public static final String BindingCancelCallBack = "AccountBindingCanceledCallBack";

    // -------------------------------------------------------------------------------
    // get singleton instance
    // -------------------------------------------------------------------------------
    private static Login instance;

    // -------------------------------------------------------------------------------
    // ask permission
    // -------------------------------------------------------------------------------

    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 10;
    /**
     * Stored only on API 23 and above, just before the permission request is made, and run by
     * onRequestPermissionsResult.
     */
    private Runnable permissionRunnable;

    /** Called by IGGSDKPlugin with each permission result: runs the stored runnable once. */
    void onRequestPermissionsResult(int requestCode) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS && permissionRunnable != null) {
            // The field is cleared before run, so a second result with the same code does nothing,
            // and a runnable that asks again can store a new one without it being wiped afterward.
            Runnable runnable = permissionRunnable;
            permissionRunnable = null;
            runnable.run();
        }
    }

    // -------------------------------------------------------------------------------
    // init part
    // -------------------------------------------------------------------------------

    public class InitFinish implements IGGSDK.IGGSDKinitFinishListener  {

        @Override
        public void finish() {

        }
    }

    // -------------------------------------------------------------------------------
    // get game info
    // -------------------------------------------------------------------------------
    public class GameDelegate implements IGGGameDelegate {

        /**
         * Each call builds a new character with id "1" and name "name"; nothing here reads the
         * logged-in session.
         */
        @Override
        public IGGCharacter getCharacter() {
            IGGCharacter character = new IGGCharacter();
            character.setCharId("1");
            character.setCharName("name");

            return character;
        }

        @Override
        public IGGServerInfo getServerInfo() {
            // The server info carries only id "1".
            IGGServerInfo serverInfo = new IGGServerInfo();
            serverInfo.setServerId("1");
            return serverInfo;
        }
    }

    // -------------------------------------------------------------------------------
    // CallBack and sharedInstance
    // -------------------------------------------------------------------------------
    static void CallBack(String pFunctionName, String pCallBackString) {
        // All outgoing results go through this one call, so it needs IGGSDKPlugin.instance() to be
        // available whenever a listener fires.
        IGGSDKPlugin.instance().SendMessageToUnity(pFunctionName, pCallBackString);
    }

    /**
     * Created lazily on first use, and later calls return the same object, so permissionRunnable
     * and the callback name fields are shared by every caller.
     */
    public static  Login sharedInstance() {
        if (instance == null) {
            instance = new Login();
        }
        return instance;
    }

    /**
     * Wraps the two strings in a map and serializes it with Gson, e.g. ("LoginFailedCallBack",
     * "Guest", "x") sends {"SocialAccountType":"Guest","Result":"x"}, with key order following
     * HashMap iteration; a JSON Result from a login is embedded as an escaped string value.
     */
    public static void SocialAccountCallback(String pFunctionName, String pAccountType, String pMessage) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("SocialAccountType", pAccountType);
        data.put("Result", pMessage);

        Gson gson = new Gson();

        CallBack(pFunctionName, gson.toJson(data));
    }

    void DebugLog(String pMessage) {
        IGGSDKPlugin.instance().DebugLog(pMessage);
    }

    // -------------------------------------------------------------------------------
    // login
    // -------------------------------------------------------------------------------
    // get activity
    Activity getActivity() {
        // Taken from the plugin on every call, not cached; used here for the network check, the
        // permission request and the application passed to the push config.
        return IGGSDKPlugin.instance().getActivity();
    }

    // auto login
    public void AutoLogin() {

        // Without a network connection no login starts and no callback is sent at all.
        if (DeviceUtil.isNetworkConnected(getActivity())) {

            IGGLoginListener loginListener = new IGGLoginListener() {

                @Override
                public void onLocalSessionExpired(boolean isExpired,
                                                  IGGAccountSession lastLoginSession) {
                    // When the saved session has expired, a guest login is started and it reports
                    // its own result under type Guest; a session that has not expired needs no
                    // action here.
                    if (isExpired) {
                        GuestLogin();
                    }
                }

                @Override
                public void onLoginFinished(IGGException error,
                                            final IGGAccountSession session) {
                    // An error and a null session both send StringAutoLoginFailed with account
                    // type Auto.
                    if (error.isOccurred()) {
                        Log.e("Login", "error code :" + error.getCode());
                        SocialAccountCallback(LoginFailedCallBack, "Auto", StringAutoLoginFailed);
                    } else {
                        if (session == null) {
                            SocialAccountCallback(LoginFailedCallBack, "Auto", StringAutoLoginFailed);
                        } else {
                            if (session.isValid()) {
                                LoginSuccess(session);
                            }
                        }
                    }
                }
            };

            IGGAccountLogin accountLogin = new IGGAccountLogin();
            // Starts the login; results arrive only through the two listener methods above.
            accountLogin.login(loginListener, null);         }
    }

    /**
     * Builds the success JSON from the session, sends it under type Auto, logs the details, then
     * starts push setup.
     */
    void LoginSuccess(IGGAccountSession session) {
        String pBind = "0";
        // IsBind is sent as the text "1" or "0", not as a boolean.
        if (session.isHasBind()) {
            pBind = "1";
        }

        String email = "";
        // Only a Google Play login reads the "email" extra; every other login type reads
        // "facebook_email", and a missing key gives null, which %s prints as the text null.
        if (session.getLoginType() ==  IGGSDKConstant.IGGLoginType.GOOGLE_PLAY) {
            email = (String) session.getExtra().get("email");
        } else {
            email = (String) session.getExtra().get("facebook_email");
        }

        // Values are placed with %s as they are, so the result is only valid JSON when no value
        // contains a quote or a backslash.
        String result = String.format(
                "{\"IggId\":\"%s\",\"AccessKey\":\"%s\",\"DeviceId\":\"%s\",\"IsBind\":\"%s\",\"Email\":\"%s\",\"LoginType\":\"%s\"}",
                session.getIGGId(),
                session.getAccesskey(),
                IGGSDK.sharedInstance().getDeviceRegisterId(),
                pBind,
                email,
                session.getLoginType()
        );
        SocialAccountCallback(LoginSuccessfulCallBack,"Auto", result );

        Log.d("SDK", "LoginSuccessfulCallBack");
        Log.d("SDK", "session.getIGGId() = " + session.getIGGId());
        Log.d("SDK", "session.getDeviceRegisterId() = " + IGGSDK.sharedInstance().getDeviceRegisterId());
        Log.d("SDK", "pBind = " + pBind);
        Log.d("SDK", "email = " + email);
        Log.d("SDK", "getLoginType = " + session.getLoginType());
        Log.d("SDK", "getTimeToVerify = " + session.getTimeToVerify());

        Log.e(TAG, "successLoginWork");
        // successLoginWork reads IGGAccountSession.currentSession, not the session passed in here.
        successLoginWork();
    }

    /**
     * Logs in with a device guest identity; failures send plain-text reasons, not the numeric
     * codes used by AutoLogin.
     */
    public void GuestLogin() {
        IGGAccountLogin accountLogin = new IGGAccountLogin();
        accountLogin.loginAsGuest(new IGGDeviceGuest(), new IGGLoginListener() {

            @Override
            public void onLocalSessionExpired(
                    boolean isExpired,
                    IGGAccountSession lastLoginSession
            ) {
                if (isExpired) {
                    SocialAccountCallback(LoginFailedCallBack, "Guest", "Local session was expired!");
                }
            }

            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession session) {
                if (error.isOccurred()) {
                    Log.e("Login", "error code :" + error.getCode());
                    SocialAccountCallback(LoginFailedCallBack, "Guest", "GuestLogin failed with error:" + error.getCode());
                } else {
                    // A null session and an invalid one are reported with the same message.
                    if (session == null || !session.isValid()) {
                        SocialAccountCallback(LoginFailedCallBack, "Guest", "GuestLogin failed because session is not valid!");
                    } else {
                        // A guest session has no email, so the Email field is always empty; unlike
                        // LoginSuccess, no push setup follows.
                        final String email = "";
                        String pBind = "0";
                        if (session.isHasBind()) {
                            pBind = "1";
                        }

                        String result = String.format(
                                "{\"IggId\":\"%s\",\"AccessKey\":\"%s\",\"DeviceId\":\"%s\",\"IsBind\":\"%s\",\"Email\":\"%s\",\"LoginType\":\"%s\"}",
                                session.getIGGId(),
                                session.getAccesskey(),
                                IGGSDK.sharedInstance().getDeviceRegisterId(),
                                pBind,
                                email,
                                session.getLoginType()
                        );
                        SocialAccountCallback(LoginSuccessfulCallBack, "Guest", result);
                    }
                }
            }

        });
    }

    // --------------------------------------------------------------------------------
    // refresh push
    // --------------------------------------------------------------------------------
    private void successLoginWork() {
        // Push registration runs only when the GCM push type reports support; getCurrent is then
        // cast to that type to register the receiver.
        if (IGGGCMPushNotification.sharedInstance().isSupported()) {
            IGGPushNotification.sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());

            IGGGCMPushNotification gcmPush = (IGGGCMPushNotification) IGGPushNotification.getCurrent();
            gcmPush.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver only reads the notification action extra and logs it.
                    String newMessage = intent
                            .getExtras()
                            .getString("com.syvitia.sdk.push.NOTIFICATION_ACTION");
                    // a new notificaion received
                    Log.i(TAG, "receive message for notification" + newMessage);
                }
            });
        }


        // The extra message listener is added only when the push config reports custom handling
        // for this application; it is registered for the SDK business type and only logs the
        // message.
        if (IGGNotificationMessageCenter.sharedInstance().getConfig()
                .isCustomHandle(getActivity().getApplication())) {
            IGGNotificationMessageCenter
                    .sharedInstance()
                    .addPushMessageLister(
                            IGGSDKConstant.PushMessageBusinessType.SDK,
                            new IGGNotificationMessageCenter.IGGPushMesageListener() {

                                @Override
                                public void handleMessage(
                                        IGGPushCommonMessageInfo info,
                                        String message) {
                                    Log.i(TAG,
                                            "可以自定义处理推送消息:" + message);
                                }
                            });
        }

    }

    // ----------------------------------------------------------------------
    // IGGSDK_CheckIsBound
    // ----------------------------------------------------------------------
    public void checkIsBound(String thirdPartyTypes) {
        Log.v(TAG, "Running checkIsBound function");
        // Binding can be checked only for a valid current session; otherwise the text "Session Not
        // Valid" is sent, not JSON.
        if (IGGAccountSession.currentSession.isValid() ){
            // The comma list is split without trimming, e.g. "facebook,google" becomes FACEBOOK
            // and GOOGLE, each kept only if a constant of that exact name exists; an empty input
            // gives one empty name, which is skipped, leaving an empty list.
            List<String> thirdAccountTypesList = Arrays.asList(thirdPartyTypes.split(","));
            List<IGGSDKConstant.ThirdAccountType> thirdAccountTypes = new ArrayList<>(thirdAccountTypesList.size());

            for (String stringType : thirdAccountTypesList)
            {
                // names without a matching enum constant are logged and skipped
                String accountStr = stringType.toUpperCase(Locale.ENGLISH);
                try {
                    IGGSDKConstant.ThirdAccountType accountType = IGGSDKConstant.ThirdAccountType.valueOf(accountStr);
                    thirdAccountTypes.add(accountType);
                } catch (Exception e) {
                    Log.e(TAG, String.format("Could not find enum for %1$s. %2$s", accountStr, e.getMessage()));
                }
            }
            IGGAccountSession.currentSession.checkIsBound(thirdAccountTypes, new IGGAccountSession.IGGCheckIsBoundListener() {
                @Override
                public void onResult(
                        IGGException exception,
                        Map<IGGSDKConstant.ThirdAccountType, Boolean> map) {
                    Log.e(TAG, "checkIsBound Result $d" );
                    // A null exception or one reporting none counts as success; the map of bind
                    // states per account type is serialized with Gson, while any other exception
                    // sends "{}".
                    if (exception == null || exception.isNone()) {
                        Log.e(TAG, String.format("checkIsBound, found %d results", map.size()));
                        Gson gson = new Gson();
                        CallBack(CheckIsBoundCallback,gson.toJson(map));
                    }
                    else {
                        Log.e(TAG, "checkIsBound, exception found");
                        CallBack(CheckIsBoundCallback,"{}");
                    }
                }
            });
        } else {
            Log.e(TAG, "The User session is not valid.");
            CallBack(CheckIsBoundCallback,"Session Not Valid");
        }
    }

    // -------------------------------------------------------------------------------
    // permission
    // -------------------------------------------------------------------------------
    public class GamePermissionsDelegate implements IGGDevicePermissionsDelegate {

        /**
         * Holds the API level read on the latest request.
         */
        private int sdkVersion;

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void requestDeviceIdPermissions(Runnable runnable) {

            sdkVersion = Build.VERSION.SDK_INT;
            Log.e(TAG, "sdkVersion:" + sdkVersion);
            // Runtime permissions exist only from API 23. Below that, nothing is requested and the
            // runnable runs at once.
            if (sdkVersion >= Build.VERSION_CODES.M) {
                // Stored before the request is made, so the result handler finds it when the
                // system answers.
                permissionRunnable = runnable;
                String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                // Uses the same request code that onRequestPermissionsResult checks; a different
                // code would leave the runnable stored and never run.
                getActivity().requestPermissions(PERMISSIONS, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                runnable.run();
            }
        }
    }

}
