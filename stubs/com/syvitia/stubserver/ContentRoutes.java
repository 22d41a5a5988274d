/*
 * Part of the server stand-in (see GameServer): translation, app configs and support pages.
 * The translation is a plain stand-in, not a translator: each text comes back as "[target] text",
 * with the given source language, or a simple guess when none is given ("zh" for a text with
 * CJK characters, else "en"). App configs are the small data below, by name; the client IP is the
 * caller's address. The support pages are plain pages naming the game and the account.
 */
package com.syvitia.stubserver;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ContentRoutes {
    static final int ERROR_NO_TARGET = 301;
    static final int ERROR_BAD_TEXTS = 302;
    static final int ERROR_NO_CONFIG = 311;

    /** name -> {id, content, update_at} */
    private static final Map<String, String[]> configs = new LinkedHashMap<String, String[]>();

    static void register() {
        configs.put("server_config", new String[]{"7",
                "{\"version\":\"1.2.0\",\"maintenance\":false,\"servers\":[{\"id\":1,\"name\":\"Asia\"},{\"id\":2,\"name\":\"Europe\"}]}",
                "2024-05-01 08:00:00"});
        GameServer.route("/translate/texts", ContentRoutes::translate);
        GameServer.route("/appconf/load", ContentRoutes::appConfig);
        for (String page : new String[]{"livechat", "service", "forum"}) {
            GameServer.route("/support/" + page, request -> page(page, request));
        }
    }

    private static Object translate(GameServer.Request request) {
        String target = request.get("target");
        if (target.isEmpty()) {
            return GameServer.fail(ERROR_NO_TARGET, "no target language");
        }
        List<String> texts;
        try {
            texts = GameServer.gson.fromJson(request.get("texts"), new TypeToken<List<String>>() { }.getType());
        } catch (RuntimeException e) {
            texts = null;
        }
        if (texts == null) {
            return GameServer.fail(ERROR_BAD_TEXTS, "no texts");
        }
        List<Map<String, String>> translations = new ArrayList<Map<String, String>>();
        for (String text : texts) {
            Map<String, String> translation = new LinkedHashMap<String, String>();
            translation.put("text", "[" + target + "] " + text);
            translation.put("sourceLanguage", request.get("source").isEmpty() ? guessLanguage(text) : request.get("source"));
            translations.add(translation);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("translations", translations);
        return GameServer.ok(data);
    }

    private static String guessLanguage(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return "zh";
            }
        }
        return "en";
    }

    private static Object appConfig(GameServer.Request request) {
        String[] config = configs.get(request.get("name"));
        if (config == null) {
            return GameServer.fail(ERROR_NO_CONFIG, "no such config");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("id", Integer.parseInt(config[0]));
        data.put("content", config[1]);
        data.put("update_at", config[2]);
        data.put("client_ip", request.clientIp);
        data.put("protocol_number", "1");
        data.put("node", "stand-in");
        data.put("server_timestamp", System.currentTimeMillis() / 1000);
        return GameServer.ok(data);
    }

    private static Object page(String name, GameServer.Request request) {
        return "<html><body><h1>" + name + "</h1><p>game " + request.get("game_id") + ", account "
                + request.get("igg_id") + (request.get("type").isEmpty() ? "" : ", " + request.get("type"))
                + "</p></body></html>";
    }
}
