package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's legacy answer: a JSON object with shortErrCode at its root and the fields in
 * "data". An answer that is no JSON object is the error 5001.
 */
public class IGGCGIServiceLegacyRequest {
    public static final String ERROR_BAD_RESPONSE = "5001";

    /** Returns the data object (empty when absent); throws the 5001 error on an unreadable answer. */
    public JSONObject read(String responseString) throws IGGException {
        try {
            JSONObject root = new JSONObject(responseString);
            JSONObject data = root.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        } catch (JSONException e) {
            throw IGGException.exception(ERROR_BAD_RESPONSE);
        }
    }

    /** The root's shortErrCode as text, or 5001 when the answer has none. */
    public static String shortErrCode(String responseString) {
        try {
            return new JSONObject(responseString).getString("shortErrCode");
        } catch (JSONException e) {
            return ERROR_BAD_RESPONSE;
        }
    }

    /** The request's error, else the error of the answer's shortErrCode when that isn't 0, else none. */
    public static IGGException answerError(IGGException e, String responseString) {
        String shortErrCode = e.isNone() ? shortErrCode(responseString) : "0";
        return "0".equals(shortErrCode) ? e : IGGException.exception(shortErrCode);
    }
}
