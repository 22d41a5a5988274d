/*
 * Runs a request's HTTP exchange on a shared background pool and posts the outcome to the
 * request's listener on the main thread. call adds character and server parameters from the game
 * delegate. send form-encodes the parameters into the URL for GET or into the body for POST, and
 * returns the body text, which the given reader turns into JSON. Transport failures become
 * IGGException codes; errors the reader raises pass through unchanged.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request off the main thread and hands the answer to its listener on the main thread.
 * Failures: 4000 no connection, 6000 timed out, 5000 the server answered with an HTTP error,
 * 5001 an unreadable answer.
 */
public class IGGServiceCall {
    public static final String ERROR_NETWORK = "4000";
    public static final String ERROR_TIMEOUT = "6000";
    public static final String ERROR_HTTP = "5000";

    /**
     * One cached pool serves all instances: idle threads are reused and new ones are made when
     * every thread is busy, so calls run concurrently and their answers may come back in any
     * order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public IGGServiceCall(Context context) {
    }

    public void call(final IGGServiceRequest request, final IGGCGIServiceLegacyRequest reader) {
        // Copied so the added character and server fields don't end up in the map the request
        // holds, which callers may have passed in and may reuse.
        final Map<String, String> parameters = new HashMap<String, String>(request.getParameters());
        IGGGameDelegate delegate = IGGSDK.sharedInstance().getGameDelegate();
        if (delegate != null) {
            putIfAbsent(parameters, "char_id", delegate.getCharacter().getCharId());
            putIfAbsent(parameters, "char_name", delegate.getCharacter().getCharName());
            putIfAbsent(parameters, "server_id", delegate.getServerInfo().getServerId());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IGGException error = IGGException.noneException();
                JSONObject data = null;
                // raw survives a reader failure, so the listener still gets the response text
                // alongside the reader's error; it stays null when send itself failed.
                String raw = null;
                try {
                    raw = send(request, parameters);
                    data = reader.read(raw);
                } catch (SocketTimeoutException e) {
                    error = IGGException.exception(ERROR_TIMEOUT);
                } catch (IOException e) {
                    error = IGGException.exception(ERROR_NETWORK);
                } catch (IGGException e) {
                    error = e;
                }
                final IGGException ex = error;
                final JSONObject responseData = data;
                final String responseString = raw;
                // Posting to a Handler on the main looper lets listener code touch UI; the worker
                // thread finishes once the post is queued.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        request.getListener().onFinished(ex, responseData, responseString);
                    }
                });
            }
        });
    }

    /**
     * Values the caller already set win, and a null value adds nothing; for example, parameters
     * holding server_id "7" keep it whatever the delegate reports.
     */
    private static void putIfAbsent(Map<String, String> map, String key, String value) {
        if (value != null && !map.containsKey(key)) {
            map.put(key, value);
        }
    }

    private static String send(IGGServiceRequest request, Map<String, String> parameters) throws IOException, IGGException {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            form.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // getEncodedQuery is null when there are no parameters, hence the empty-string fallback.
        String query = form.build().getEncodedQuery();
        query = query == null ? "" : query;
        String url = request.getUrl();
        boolean get = request.getMethod() == IGGServiceRequest.RequestMethod.GET;
        if (get && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            for (Map.Entry<String, String> head : request.getHeads().entrySet()) {
                connection.setRequestProperty(head.getKey(), head.getValue());
            }
            if (!get) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // Codes of 400 and up end the call as ERROR_HTTP without reading the error body.
            if (connection.getResponseCode() >= 400) {
                throw IGGException.exception(ERROR_HTTP);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the thrown HTTP error.
            connection.disconnect();
        }
    }
}
