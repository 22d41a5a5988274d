/*
 * Part of the server stand-in (see GameServer): guest and third-party logins, session refresh,
 * binds and the bound-account query. Sign-in services are trusted: a Facebook user id is taken
 * as given (its token is remembered for later binds), a WeChat auth code stands for the WeChat
 * user "wx_<code>", a Google account name for itself.
 */
package com.syvitia.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class AccountRoutes {
    static final int ERROR_WRONG_CODE = 110;
    static final int ERROR_BOUND_ELSEWHERE = 10;
    static final long DEFAULT_KEEP_SECONDS = 2592000;

    private static final Map<String, String> accountOfDevice = new ConcurrentHashMap<String, String>();
    private static final Map<String, String> facebookUserOfToken = new ConcurrentHashMap<String, String>();

    static void register() {
        GameServer.route("/ums/public/guestLogin", AccountRoutes::guestLogin);
        GameServer.route("/ums/public/refreshSession", AccountRoutes::refreshSession);
        GameServer.route("/ums/public/thirdAccountLogin", AccountRoutes::thirdAccountLogin);
        GameServer.route("/ums/public/bindThirdAccount", AccountRoutes::bindThirdAccount);
        GameServer.route("/ums/public/getUserBind", AccountRoutes::getUserBind);
    }

    private static synchronized Object guestLogin(GameServer.Request request) {
        String deviceId = request.get("device_id");
        if (deviceId.isEmpty()) {
            return GameServer.fail(101, "no device id");
        }
        String iggId = accountOfDevice.get(deviceId);
        GameServer.Account account = iggId == null ? null : GameServer.accounts.get(iggId);
        if (account == null) {
            account = GameServer.newAccount();
            accountOfDevice.put(deviceId, account.iggId);
        }
        return GameServer.ok(GameServer.newSession(account, DEFAULT_KEEP_SECONDS));
    }

    private static Object refreshSession(GameServer.Request request) {
        GameServer.Account account = GameServer.accountByKey(request.get("signed_key"));
        if (account == null || !account.iggId.equals(request.get("igg_id"))) {
            return GameServer.fail(GameServer.ERROR_SESSION_INVALID, "session not valid");
        }
        return GameServer.ok(GameServer.newSession(account, DEFAULT_KEEP_SECONDS));
    }

    /** The platform id that the request stands for, or null when its code is wrong. */
    private static String platformId(GameServer.Request request, String scenario) {
        String type = request.get("type");
        String id = request.get("platform_id");
        String code = request.get("verification_code");
        if (type.equals("wechat")) {
            return code.isEmpty() ? null : "wx_" + code;
        }
        if (type.equals("phone_no")) {
            return PhoneRoutes.takeCode(id, scenario, code) ? id : null;
        }
        if (type.equals("facebook")) {
            if (id.isEmpty()) {
                id = facebookUserOfToken.containsKey(code) ? facebookUserOfToken.get(code) : code;
            } else if (!code.isEmpty()) {
                facebookUserOfToken.put(code, id);
            }
        }
        return id.isEmpty() ? null : id;
    }

    private static synchronized Object thirdAccountLogin(GameServer.Request request) {
        String type = request.get("type");
        String id = platformId(request, "login");
        if (id == null) {
            return GameServer.fail(ERROR_WRONG_CODE, "wrong verification code or platform id");
        }
        GameServer.Account account = GameServer.accountByPlatformId(type, id);
        if (account == null) {
            account = GameServer.newAccount();
            account.bindings.put(type, new ArrayList<String>());
            account.bound(type).add(id);
        }
        long keep = request.get("keep_time").matches("[1-9][0-9]*") ? Long.parseLong(request.get("keep_time")) : DEFAULT_KEEP_SECONDS;
        Map<String, String> data = GameServer.newSession(account, keep);
        data.put("PlatformId", id);
        return GameServer.ok(data);
    }

    /**
     * A refusal is success "0", its error_code and message, with shortErrCode 0; for a session not
     * valid, shortErrCode is that error too.
     */
    private static synchronized Object bindThirdAccount(GameServer.Request request) {
        Map<String, String> data = new LinkedHashMap<String, String>();
        GameServer.Account account = GameServer.accountByKey(request.get("signed_key"));
        String type = request.get("type");
        String id = account == null ? null : platformId(request, "bind");
        GameServer.Account holder = id == null ? null : GameServer.accountByPlatformId(type, id);
        if (account == null) {
            refuse(data, GameServer.ERROR_SESSION_INVALID, "session not valid");
            Map<String, Object> root = GameServer.fail(GameServer.ERROR_SESSION_INVALID, "session not valid");
            root.put("data", data);
            return root;
        } else if (id == null) {
            refuse(data, ERROR_WRONG_CODE, "wrong verification code or platform id");
        } else if (holder != null && holder != account) {
            refuse(data, ERROR_BOUND_ELSEWHERE, "bound to another account");
            data.put("bound_elsewhere", "1");
        } else {
            if (holder == null) {
                account.bindings.putIfAbsent(type, new ArrayList<String>());
                account.bound(type).add(id);
            }
            data.put("success", "1");
            data.put("error_code", "0");
            data.put("PlatformId", id);
        }
        return GameServer.ok(data);
    }

    private static void refuse(Map<String, String> data, int code, String error) {
        data.put("success", "0");
        data.put("error_code", String.valueOf(code));
        data.put("error", error);
        data.put("bound_elsewhere", "0");
    }

    private static Object getUserBind(GameServer.Request request) {
        GameServer.Account account = GameServer.accountByKey(request.get("signed_key"));
        if (account == null) {
            return GameServer.fail(GameServer.ERROR_SESSION_INVALID, "session not valid");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (String type : request.get("type").split(",")) {
            if (!type.isEmpty()) {
                data.put(type, new ArrayList<String>(account.bound(type)));
            }
        }
        return GameServer.ok(data);
    }
}
