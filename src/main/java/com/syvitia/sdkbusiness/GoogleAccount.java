/*
 * Runs Google Play login and account binding for the Unity side and reports each result through
 * Login.SocialAccountCallback with a callback name, the "Google_Play" type and a message or JSON
 * string. GoogleLogin and GoogleBinding open the Google account picker with request codes 1001 and
 * 1002. onActivityResult routes the chosen email to googlePlayLogin or bindToGoolePlay, or reports
 * a cancel. After a login that returns a session, push notifications are re-registered for the
 * current session.
 */
package com.syvitia.sdkbusiness;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.AccountPicker;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGGooglePlay;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGGCMPushNotification;
import com.syvitia.sdk.push.IGGPushNotification;

public class GoogleAccount {

	public static final String TAG = "GoogleAccount";
	public static final String Account_Type = "Google_Play";

	/**
	 * Single shared instance created on the first sharedInstance call.
	 */
	private static GoogleAccount instance = null;

	/**
	 * Remembered so the asynchronous login callback can put it in the Email field; a second login
	 * started before the first finishes overwrites it.
	 */
	String loginAccount;
	String bindingAccount;

	public static GoogleAccount sharedInstance() {
		if (instance == null) {
			instance = new GoogleAccount();
		}
		return instance;
	}

	private Activity getActivity() {
		return IGGSDKPlugin.instance().getActivity();
	}

	/**
	 * Get local Google account information
	 * @return
     */
	public String[] getLocalRegisteredEmails(){
		// Delegates to IGGGooglePlay for the emails of Google accounts registered on the device.
		return IGGGooglePlay.getLocalRegisteredEmails();
	}


	private void googlePlayLoginCancel() {
		Login.SocialAccountCallback("LoginCancelledCallBack",Account_Type, "Player cancel Googleplay login!");
	}

	private void googlePlayBindingCancel() {
		Login.SocialAccountCallback("AccountBindingCanceledCallBack",Account_Type, "Player cancel Googleplay binding!");
	}

	/**
	 * Switch to Google account to log in
	 * @param accountName Specifies the email account to log in
     */
	public void googlePlayLogin(String accountName) {
		this.loginAccount = accountName;
		IGGAccountLogin login = new IGGAccountLogin();
		login.loginWithGooglePlay(accountName, getActivity(), new IGGAccountLogin.SwitchLoginListener() {
			
			@Override
			public void onSwitchLoginFinished(IGGException ex, IGGAccountSession session, boolean needLogin) {
				if (ex.isOccurred()) {
					Log.e(TAG, "error code :" + ex.getCode());
					Login.SocialAccountCallback("LoginFailedCallBack",Account_Type, "GooglePlay login failed with error code:" + ex.getCode());
				} else {
					// No error but no session is still reported as a failed login.
					if (session == null) {
						Log.e(TAG, "Failed to switch account!");
						Login.SocialAccountCallback("LoginFailedCallBack",Account_Type, "Failed to switch google account!");
					} else {
						// Log into push notifications
						updatePushnotification();
						if (session.isValid()) {
							// IsBind is sent as the string "1" or "0", not as a JSON boolean.
							String pBind = "0";
							if (session.isHasBind()) {
								pBind = "1";
							}
							Log.e(TAG, session.getIGGId() + "===>" + session.getLoginType());
							Log.e(TAG, "Login successfully after switching account, Accesskey changed");
							// Builds a flat JSON object with IggId, AccessKey, DeviceId, IsBind,
							// Email (the picked account) and LoginType, all as strings.
							String result = String.format("{\"IggId\":\"%s\",\"AccessKey\":\"%s\",\"DeviceId\":\"%s\",\"IsBind\":\"%s\",\"Email\":\"%s\",\"LoginType\":\"%s\"}",
									session.getIGGId(), session.getAccesskey(),
									IGGSDK.sharedInstance().getDeviceRegisterId(),pBind, loginAccount,session.getLoginType());
							Login.SocialAccountCallback("LoginSuccessfulCallBack",Account_Type, result);
						} else {
							Login.SocialAccountCallback("LoginFailedCallBack",Account_Type, "Failed to switch google account!");
						}
					}
				}
			}
		});
	}

	/**
	 * Re-registers push notifications for the current session
	 */
	private void updatePushnotification(){
		//  Push notifications
		if (!IGGSDK.sharedInstance().isChinaMainland()) {
			/** Global server: GCM push.*/
			IGGPushNotification.sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId()); // Register to GCM.
			// After the first initialize, the current push object is cast to the GCM type and
			// unregistered, then initialize runs again so the new registration uses the IGGId of
			// IGGAccountSession.currentSession.
			IGGGCMPushNotification pushNotification = (IGGGCMPushNotification) IGGPushNotification.getCurrent();
			pushNotification.uninitialize(); // Unregister
			Log.e(TAG, "GCMPush");
			// re-register
			IGGPushNotification.sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
			IGGGCMPushNotification newpushnotification = (IGGGCMPushNotification) IGGPushNotification.getCurrent();
			// Start registering broadcasts
			newpushnotification.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The payload is read from the extra named by the push SDK's notification
					// action key and only logged.
					String newMessage = intent.getExtras().getString("com.syvitia.sdk.push.NOTIFICATION_ACTION");
					// Receiving push information
					Log.i(TAG, newMessage);
				}
			});
		}
	}

	/**
	 * Binding to Google Account
	 * @param accountName Specifies the email account to bind
     */
	public void bindToGoolePlay(String accountName) {
		// Kept in a field and passed to the bind call, the same way loginAccount is kept for
		// login.
		this.bindingAccount = accountName;
		IGGAccountBind bind = new IGGAccountBind();
		bind.bindToGooglePlay(bindingAccount,getActivity(), new IGGAccountBind.BindListener() {

			@Override
			public void onBindFinished(IGGException ex, boolean isOK, boolean hasBind, boolean needBindLogin) {
				// A successful bind reports and stops; the other flags are ignored.
				if (isOK) {
					Login.SocialAccountCallback("AccountBindingSuccessfulCallBack",Account_Type, "Binding successful");
					return;
				}
				if (ex != null && !ex.isNone()) {
					Log.e(TAG,String.format("%s:%s",ex.getCode(),ex.getMessage()));
				}
				// When needBindLogin is true, no callback is sent at all.
				if (!needBindLogin) {
					if (hasBind) {
						Login.SocialAccountCallback("AccountBindingFailedCallBack",Account_Type, "Binding failed, your Google Play account has bound with another guest account");
					}else {
						// Uses the exception message, or a generic text when ex is null.
						Login.SocialAccountCallback("AccountBindingFailedCallBack",Account_Type, ex != null ? ex.getMessage() : "Binding failed");
					}
				}
			}
		});

	}


	public void GoogleBinding() {
		// The picker offers only accounts of type "com.google", with no account preselected.
		Intent accountPickerIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null,
				null, null);
		// Request code 1002 marks the result as a binding pick in onActivityResult.
		getActivity().startActivityForResult(accountPickerIntent,1002);
	}

	public void GoogleLogin() {
		Intent accountPickerIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null,
				null, null);
		// Request code 1001 marks the result as a login pick.
		getActivity().startActivityForResult(accountPickerIntent,1001);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.e(TAG, "onActivityResult===="+requestCode+"====="+resultCode);
        // For either request, RESULT_OK passes the picked email on, RESULT_CANCELED sends the
        // cancel callback, and any other result code is ignored.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
				String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				googlePlayLogin(email);
            }
            if (resultCode == Activity.RESULT_CANCELED) {

                googlePlayLoginCancel();
            }
        }
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {

				String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				bindToGoolePlay(email);
            }else if (resultCode == Activity.RESULT_CANCELED) {
				googlePlayBindingCancel();
            }
        }
    }
}
