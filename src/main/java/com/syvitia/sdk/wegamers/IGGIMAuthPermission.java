/*
 * Requests an IM auth code from the WeChat API path "/permission/request" with a GET carrying app,
 * game, user id and access key, and reports the outcome to an IGGIMAuthCodeListener. A transport
 * failure is turned into an SDK exception by mapException, which keeps the original error as the
 * underlying exception. A response without auth_code becomes an exception carrying the server's
 * numeric code from its "underlying" object. A body that cannot be read as expected yields a fixed
 * parse error instead.
 */
package com.syvitia.sdk.wegamers;

import android.util.Log;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGIMAuthPermission {

	private static final String TAG = "IGGIMAuthPermission";

	/**
	 * Get the IM auth code
	 */
	public void getIMAuthCode(String gameId, String IGGId, String accesskey, String appid,
							  final IGGIMAuthCodeListener listener) {
		// Keys are the query parameter names the endpoint receives.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("app_id", appid);
		params.put("game_id", gameId);
		params.put("igg_id", IGGId);
		params.put("access_key", accesskey);
		IGGService.CGIRequestListener requestListener = new IGGService.CGIRequestListener() {

			@Override
			public void onCGIRequestFinished(IGGException ex, JSONObject response, String source) {
				// Request-level failure: the body is not read and no auth code is passed.
				if (ex.isOccurred()) {
					Log.w(TAG, "getIMAuthCode request failed: " + source);
					listener.onGetAuthCodeFinished(mapException(ex), null);
				} else {
					// The response may carry the auth code, so its body is not logged
					Log.w(TAG, "getIMAuthCode request finished");
					try {
						// isNull is true both when auth_code is absent and when it is JSON null,
						// so either case goes to the underlying branch.
						if (!response.isNull("auth_code")) {
							listener.onGetAuthCodeFinished(IGGException.noneException(), response.getString("auth_code"));
						} else {
							// A body with neither auth_code nor an underlying object throws
							// JSONException here and ends in the parse-error branch.
							JSONObject objMsg = response.getJSONObject("underlying");
							String code = objMsg.getString("code");
							// Reading message makes a body without it fall through to the
							// parse-error branch as well.
							objMsg.getString("message");
								// The server code must be a decimal string, e.g. "4001" gives
								// underlying code 4001 under 300104/10; a parse failure here is a
								// NumberFormatException, not a JSONException, so the handler below
								// does not catch it.
								IGGException iggException = IGGExceptionUtils.instanceIGGException("300104", "10", Integer.parseInt(code));
								listener.onGetAuthCodeFinished(iggException, null);
						}
					} catch (JSONException e) {
						Log.w(TAG, "getIMAuthCode JSONException: " + e.getMessage());
						listener.onGetAuthCodeFinished(IGGExceptionUtils.instanceIGGException("300103", "20", 301), null);
						e.printStackTrace();
					}
				}
			}
		};
		// Each call builds its own IGGService, so concurrent requests share no state here.
		IGGService service = new IGGService();
		service.CGIGetRequest(IGGURLHelper.getWeChatAPI("/permission/request"), params, requestListener);
	}

	/**
	 * Maps a request error code to an SDK exception: "4000" or "6000" gives 300102/32, "5000" or
	 * "5001" gives 300103/20, anything else 300101/10; a non-numeric code leaves errorCode at 0
	 * and lands in the default case.
	 */
	private IGGException mapException(IGGException ex) {
		IGGException underlyingException = IGGException.exception(ex.getCode());
		int errorCode = 0;
		try {
			errorCode = Integer.parseInt(ex.getCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (errorCode) {
			case 4000:
		    case 6000:
			{
				return IGGException.exception("300102", "32").underlyingException(underlyingException);
			}
		    case 5000:                                                                   // wechat CODE 5000
		    {
		        return IGGException.exception("300103", "20").underlyingException(underlyingException);
		    }
		    case 5001:                                                                   // wechat CODE 5001
		    {
		        return IGGException.exception("300103", "20").underlyingException(underlyingException);
		    }
			default: {
				return IGGException.exception("300101", "10").underlyingException(underlyingException);
			}
		}
	}

	/**
	 * Get IM Authorization Callback
	 */
	public interface IGGIMAuthCodeListener {
		/**
		 * authCode is non-null only when ex reports no error.
		 */
		void onGetAuthCodeFinished(IGGException ex, String authCode);
	}

}
