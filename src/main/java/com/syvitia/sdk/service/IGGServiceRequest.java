/*
 * Holds a fixed description of one HTTP call: address, headers, form parameters, method, timeout,
 * and the listener that IGGServiceCall invokes. Callers fill a Builder and call build(). build()
 * resolves the address once and replaces absent header and parameter maps with empty ones, so the
 * getters never return null maps.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to the game's server: where, how, what, and who hears the answer.
 */
public class IGGServiceRequest {
    public enum RequestMethod {GET, POST}

    public enum RequestType {FLAT_STRUCT}

    public interface IGGServiceRequestFinishListener {
        void onFinished(IGGException e, JSONObject responseData, String responseString);
    }

    private final String url;
    private final Map<String, String> heads;
    private final Map<String, String> parameters;
    private final RequestMethod method;
    private final int timeout;
    private final IGGServiceRequestFinishListener listener;

    private IGGServiceRequest(Builder builder) {
        // An explicit url wins over the service URL builder. The builder is resolved here, at
        // build time, so it reads the server address as it stands now; one of the two must be set.
        url = builder.url != null ? builder.url : builder.urlBuilder.build();
        // The maps handed to the builder are kept as they are, not copied, so later changes by the
        // caller show through.
        heads = builder.heads == null ? new HashMap<String, String>() : builder.heads;
        parameters = builder.parameters == null ? new HashMap<String, String>() : builder.parameters;
        method = builder.method;
        timeout = builder.timeout;
        listener = builder.listener;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public int getTimeout() {
        return timeout;
    }

    public IGGServiceRequestFinishListener getListener() {
        return listener;
    }

    public static class Builder {
        private IGGServiceURLBuilderManager.IGGServiceURLBuilder urlBuilder;
        private String url;
        private Map<String, String> heads;
        private Map<String, String> parameters;
        /**
         * POST unless changed; IGGServiceCall sends anything but GET as a POST form.
         */
        private RequestMethod method = RequestMethod.POST;
        /**
         * Milliseconds, used for both the connect timeout and the read timeout.
         */
        private int timeout = 15000;
        private IGGServiceRequestFinishListener listener;

        public Builder serviceURLBuilder(IGGServiceURLBuilderManager.IGGServiceURLBuilder urlBuilder) {
            this.urlBuilder = urlBuilder;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder heads(Map<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder parameters(Map<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        /** Parameters go out as one flat form; FLAT_STRUCT is the only layout. */
        public Builder requestType(RequestType requestType) {
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * May be called more than once; each call makes a separate request from the builder's
         * current settings, and the requests share its maps.
         */
        public IGGServiceRequest build() {
            return new IGGServiceRequest(this);
        }
    }
}
