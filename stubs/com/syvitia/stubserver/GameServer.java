/*
 * Stand-in for the game's server (not rebuilt here): one plain in-memory HTTP server on loopback,
 * at the address the manifest's SERVER_URL gives. Tests and the example start it. Each area's
 * routes live in their own class; every answer is computed from the request and the accounts.
 */
package com.syvitia.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GameServer {
    public static final int PORT = 47631;
    static final Gson gson = new Gson();

    private static HttpServer server;
    private static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();

    /** An answer to one request: a Map or List is sent as JSON, a String as it is. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    public static class Request {
        public final Map<String, String> params;
        public final String clientIp;

        Request(Map<String, String> params, String clientIp) {
            this.params = params;
            this.clientIp = clientIp;
        }

        public String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        if (routes.isEmpty()) {
            AccountRoutes.register();
            PhoneRoutes.register();
            PaymentRoutes.register();
            ContentRoutes.register();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("Server stand-in listening on http://127.0.0.1:" + PORT);
    }

    /** Stops answering; the accounts stay for the next start. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void route(String path, Route route) {
        routes.put(path, route);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        parseForm(body.toString("UTF-8"), params);
        Route route = routes.get(exchange.getRequestURI().getPath());
        int status = 200;
        String text;
        if (route == null) {
            status = 404;
            text = "not found";
        } else {
            try {
                Object answer = route.answer(new Request(params, exchange.getRemoteAddress().getAddress().getHostAddress()));
                text = answer instanceof String ? (String) answer : gson.toJson(answer);
            } catch (Exception e) {
                status = 500;
                text = String.valueOf(e);
            }
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---- answers in the legacy layout: shortErrCode at the root, the fields in data ----

    static Map<String, Object> ok(Map<String, ?> data) {
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put("errCode", 0);
        root.put("shortErrCode", 0);
        root.put("error", "");
        root.put("data", data);
        return root;
    }

    static Map<String, Object> fail(int shortErrCode, String error) {
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        root.put("errCode", shortErrCode);
        root.put("shortErrCode", shortErrCode);
        root.put("error", error);
        root.put("data", new LinkedHashMap<String, Object>());
        return root;
    }

    // ---- accounts ----

    public static final int ERROR_SESSION_INVALID = 102;

    private static final AtomicLong nextIggId = new AtomicLong(1000001);
    static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();

    public static class Account {
        public final String iggId;
        String accessKey;
        long expireAt;
        /** platform type (facebook, google_play, wechat, phone_no) -> its bound ids */
        public final Map<String, List<String>> bindings = new ConcurrentHashMap<String, List<String>>();

        Account(String iggId) {
            this.iggId = iggId;
        }

        public boolean hasBind() {
            for (List<String> ids : bindings.values()) {
                if (!ids.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        public List<String> bound(String type) {
            List<String> ids = bindings.get(type);
            return ids == null ? new ArrayList<String>() : ids;
        }
    }

    static synchronized Account newAccount() {
        Account account = new Account(String.valueOf(nextIggId.getAndIncrement()));
        accounts.put(account.iggId, account);
        return account;
    }

    /** The account whose access key this is and has not expired, or null. */
    public static Account accountByKey(String accessKey) {
        for (Account account : accounts.values()) {
            if (accessKey.equals(account.accessKey) && account.expireAt > System.currentTimeMillis()) {
                return account;
            }
        }
        return null;
    }

    /** The account that holds this platform id, or null. */
    public static Account accountByPlatformId(String type, String platformId) {
        for (Account account : accounts.values()) {
            if (account.bound(type).contains(platformId)) {
                return account;
            }
        }
        return null;
    }

    /** Gives the account a new access key for keepSeconds and answers with the session's fields. */
    static Map<String, String> newSession(Account account, long keepSeconds) {
        account.accessKey = UUID.randomUUID().toString().replace("-", "");
        account.expireAt = System.currentTimeMillis() + keepSeconds * 1000L;
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("IggId", account.iggId);
        data.put("AccessKey", account.accessKey);
        data.put("ExpireAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(account.expireAt)));
        data.put("HasBind", account.hasBind() ? "1" : "0");
        return data;
    }
}
