/*
 * Answers a WeGamers IM auth broadcast that carries a non-empty START_AUTH extra, using the IGGId
 * and access key stored in the "igg_login_session" storage. When a user is stored it asks
 * IGGIMAuthPermission for an auth code for the current game id and replies through
 * WeGamersIMAuth.responseAuthResult from the listener, after onReceive has returned. Replies use 0
 * with an AuthInfo on success, 1 when no user is stored or setup throws, and 2 when the request
 * fails or START_AUTH is missing.
 */
package com.syvitia.sdkbusiness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.android.wegamers.auth.AuthInfo;
import com.syvitia.android.wegamers.auth.WeGamersIMAuth;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGGeTuiPushStorageService;
import com.syvitia.sdk.wegamers.IGGIMAuthPermission;
import com.syvitia.util.LocalStorage;

/**
 * Broadcast receiver that answers WeGamers IM auth requests with an auth code for the logged-in user.
 */
public class AuthRequestReceiver extends BroadcastReceiver {
    private static final String TAG = "AuthRequestReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG,"onReceive: get context");
        // isEmpty treats a missing extra (null) and an empty one alike, both ending in reply 2.
        if (!TextUtils.isEmpty(intent.getStringExtra("START_AUTH"))) {
            try {
                LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "igg_login_session");
                String IGGId = storage.readString("IGGId");
                String accesskey = storage.readString("accesskey");
                // An empty IGGId means no logged-in user; any exception thrown while reading
                // storage or starting the request is answered with 1 by the catch below.
                if (!IGGId.equals("")) {
                    IGGGeTuiPushStorageService storageService = new IGGGeTuiPushStorageService(context);
                    // Final so the listener can capture it; the same game id is sent in the
                    // request and returned in AuthInfo.
                    final String gameid = storageService.currentGameId();
                    IGGIMAuthPermission iggimAuthPermission = new IGGIMAuthPermission();
                    iggimAuthPermission.getIMAuthCode(gameid, IGGId, accesskey, "11", new IGGIMAuthPermission.IGGIMAuthCodeListener() {
                        @Override
                        public void onGetAuthCodeFinished(IGGException ex, String authCode) {
                            if (ex.isNone()) {
                                Log.e(TAG, "getIMAuthCode succeeded");
                                AuthInfo wechatAuthInfo = new AuthInfo();
                                wechatAuthInfo.setGameId(gameid);
                                wechatAuthInfo.setGameUserId("");
                                wechatAuthInfo.setToken(authCode);
                                wechatAuthInfo.setUserIggId(IGGId);
                                // 0 signals success and passes the token together with the
                                // requesting user's ids.
                                WeGamersIMAuth.responseAuthResult(0, wechatAuthInfo);
                            } else {
                                Log.e(TAG, "exception on auth:"+ex.getLocalizedMessage());
                                // 2 is the same reply used when the START_AUTH extra is missing.
                                WeGamersIMAuth.responseAuthResult(2, null);
                            }
                        }
                    });
                } else {
                    Log.e(TAG,"User not logged in");
                    WeGamersIMAuth.responseAuthResult(1,null);
                    return;
                }

            } catch(Exception e) {
                // Covers only the synchronous setup; the listener runs later, so exceptions thrown
                // inside it are not caught here.
                WeGamersIMAuth.responseAuthResult(1,null);
            }
        } else {
            WeGamersIMAuth.responseAuthResult(2,null);
        }
    }
}
