/*
 * Part of the server stand-in (see GameServer): phone numbers' verification codes, the two-step
 * change of an account's number, and the WeGamers IM auth code. In place of the phone network,
 * each text message it would send is printed and kept (textsTo).
 */
package com.syvitia.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneRoutes {
    static final int COUNTDOWN_SECONDS = 60;
    /** A code was sent within the countdown and this is no resend: the code stands, no new text. */
    static final int CODE_PENDING = 21;
    static final int ERROR_NO_NUMBER = 111;
    static final int ERROR_STEP_ONE_MISSING = 112;

    private static final SecureRandom random = new SecureRandom();
    /** phone + " " + scenario -> {code, sent at (ms)} */
    private static final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
    private static final Map<String, List<String>> texts = new ConcurrentHashMap<String, List<String>>();
    /** IggIds of accounts that proved their current number (change step one). */
    private static final Set<String> currentNumberProved = ConcurrentHashMap.newKeySet();

    static void register() {
        GameServer.route("/ums/public/sendVerificationCodeMsg", PhoneRoutes::sendCode);
        GameServer.route("/ums/public/changePhoneNo", PhoneRoutes::changePhoneNo);
        GameServer.route("/wechat/permission/request", PhoneRoutes::imAuthCode);
    }

    /** The text messages sent to phone so far, oldest first. */
    public static List<String> textsTo(String phone) {
        List<String> sent = texts.get(phone);
        return sent == null ? new ArrayList<String>() : new ArrayList<String>(sent);
    }

    /** The account's bound phone number, or "" when it has none. */
    private static String boundNumber(GameServer.Account account) {
        List<String> numbers = account == null ? null : account.bound("phone_no");
        return numbers == null || numbers.isEmpty() ? "" : numbers.get(0);
    }

    private static synchronized Object sendCode(GameServer.Request request) {
        String scenario = request.get("scenario");
        String phone = request.get("phone_no");
        if (phone.isEmpty()) {
            phone = boundNumber(GameServer.accountByKey(request.get("signed_key")));
        }
        if (phone.isEmpty() || scenario.isEmpty()) {
            return GameServer.fail(ERROR_NO_NUMBER, "no phone number or scenario");
        }
        String key = phone + " " + scenario;
        String[] last = codes.get(key);
        long now = System.currentTimeMillis();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        if (last != null && !"1".equals(request.get("resend"))) {
            long left = (Long.parseLong(last[1]) + COUNTDOWN_SECONDS * 1000L - now) / 1000;
            if (left > 0) {
                data.put("countdown", left);
                Map<String, Object> root = GameServer.ok(data);
                root.put("shortErrCode", CODE_PENDING);
                return root;
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, new String[] {code, String.valueOf(now)});
        String text = "Your verification code (" + scenario + ") is " + code;
        texts.computeIfAbsent(phone, p -> new ArrayList<String>()).add(text);
        System.out.println("SMS to " + phone + ": " + text);
        data.put("countdown", COUNTDOWN_SECONDS);
        return GameServer.ok(data);
    }

    /** Whether code is the one last sent to phone for scenario; a code is used once. */
    static synchronized boolean takeCode(String phone, String scenario, String code) {
        String[] sent = codes.get(phone + " " + scenario);
        if (sent == null || code == null || !sent[0].equals(code)) {
            return false;
        }
        codes.remove(phone + " " + scenario);
        return true;
    }

    private static synchronized Object changePhoneNo(GameServer.Request request) {
        GameServer.Account account = GameServer.accountByKey(request.get("signed_key"));
        if (account == null) {
            return GameServer.fail(GameServer.ERROR_SESSION_INVALID, "session not valid");
        }
        String scenario = request.get("scenario");
        String code = request.get("verification_code");
        if (scenario.equals("change_step_current")) {
            String current = boundNumber(account);
            if (current.isEmpty()) {
                return GameServer.fail(ERROR_NO_NUMBER, "no phone number bound");
            }
            if (!takeCode(current, scenario, code)) {
                return GameServer.fail(AccountRoutes.ERROR_WRONG_CODE, "wrong verification code");
            }
            currentNumberProved.add(account.iggId);
            return GameServer.ok(new LinkedHashMap<String, Object>());
        }
        String phone = request.get("phone_no");
        GameServer.Account holder = GameServer.accountByPlatformId("phone_no", phone);
        if (!currentNumberProved.contains(account.iggId)) {
            return GameServer.fail(ERROR_STEP_ONE_MISSING, "the current number is not verified");
        }
        if (holder != null && holder != account) {
            return GameServer.fail(AccountRoutes.ERROR_BOUND_ELSEWHERE, "bound to another account");
        }
        if (!takeCode(phone, scenario, code)) {
            return GameServer.fail(AccountRoutes.ERROR_WRONG_CODE, "wrong verification code");
        }
        List<String> numbers = new ArrayList<String>();
        numbers.add(phone);
        account.bindings.put("phone_no", numbers);
        currentNumberProved.remove(account.iggId);
        return GameServer.ok(new LinkedHashMap<String, Object>());
    }

    /** An IM auth code for a valid IggId and access key, else auth_code null and the underlying error. */
    private static Object imAuthCode(GameServer.Request request) {
        GameServer.Account account = GameServer.accountByKey(request.get("access_key"));
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        if (account != null && account.iggId.equals(request.get("igg_id"))) {
            root.put("auth_code", UUID.randomUUID().toString().replace("-", ""));
            return root;
        }
        Map<String, String> underlying = new LinkedHashMap<String, String>();
        underlying.put("code", String.valueOf(GameServer.ERROR_SESSION_INVALID));
        underlying.put("message", "IggId or access key not valid");
        root.put("auth_code", null);
        root.put("underlying", underlying);
        return GameServer.gson.newBuilder().serializeNulls().create().toJson(root);
    }
}
