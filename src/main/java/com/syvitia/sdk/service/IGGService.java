/*
 * Wraps the transport for callers that want either the answer's data or the whole parsed JSON.
 * Both methods build an IGGServiceRequest and hand it to IGGServiceCall with a fresh
 * IGGCGIServiceLegacyRequest reader. The result comes back on the main thread through the
 * request's finish listener, which each method turns into its own listener type.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class IGGService {
    public interface CGIRequestListener {
        void onCGIRequestFinished(IGGException ex, JSONObject response, String source);
    }

    public interface CGIAnswerListener {
        void onAnswer(IGGException ex, JSONObject data);
    }

    /**
     * Sends the built request; the listener gets the data and the error, which is the answer's
     * shortErrCode where that isn't 0.
     */
    public void CGIRequest(IGGServiceRequest.Builder builder, final CGIAnswerListener listener) {
        // Sets the finish listener on the caller's builder, replacing any finish listener the
        // caller put there.
        builder.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
            @Override
            public void onFinished(IGGException e, JSONObject responseData, String responseString) {
                listener.onAnswer(IGGCGIServiceLegacyRequest.answerError(e, responseString), responseData);
            }
        });
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(builder.build(), new IGGCGIServiceLegacyRequest());
    }

    /**
     * GETs url with params; the listener gets the whole JSON answer.
     */
    public void CGIGetRequest(String url, HashMap<String, String> params, final CGIRequestListener listener) {
        // No timeout is set, so the builder's 15000 ms default applies.
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .url(url)
                .parameters(params)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, JSONObject responseData, String responseString) {
                        JSONObject root = null;
                        // The response text is parsed again here. A parse failure turns a
                        // transport success into ERROR_BAD_RESPONSE and leaves root null, while
                        // the raw text is still passed on so the listener can inspect an
                        // unreadable answer.
                        if (e.isNone()) {
                            try {
                                root = new JSONObject(responseString);
                            } catch (JSONException je) {
                                e = IGGException.exception(IGGCGIServiceLegacyRequest.ERROR_BAD_RESPONSE);
                            }
                        }
                        listener.onCGIRequestFinished(e, root, responseString);
                    }
                })
                .build();
        new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
    }
}
