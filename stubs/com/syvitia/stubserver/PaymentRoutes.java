/*
 * Part of the server stand-in (see GameServer): the game's shop items (plain data shipped here),
 * each account's purchase limit (a per-account setting, none by default) and the payment gateway,
 * which delivers a purchased item to a known account and records the delivery.
 */
package com.syvitia.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentRoutes {
    static final int ERROR_UNKNOWN_ACCOUNT = 201;
    static final int ERROR_UNKNOWN_ITEM = 202;

    /** The items sold on Android; each one's store product id is its thirdPartyId. */
    private static final List<Map<String, Object>> ANDROID_ITEMS = Arrays.asList(
            item(10001, "100 Gems", 100, 0, false, 1.0, 0, 1.99, "com.syvitia.gems100", ""),
            item(10002, "600 Gems", 550, 1, true, 1.2, 50, 4.99, "com.syvitia.gems600", "Best value"));

    private static final Map<String, Integer> limitOfAccount = new ConcurrentHashMap<String, Integer>();
    private static final Map<String, List<Object>> deliveredTo = new ConcurrentHashMap<String, List<Object>>();

    static void register() {
        GameServer.route("/pay/public/items", PaymentRoutes::items);
        GameServer.route("/pay/public/purchaseLimit", PaymentRoutes::purchaseLimit);
        GameServer.route("/pay/public/gateway", PaymentRoutes::gateway);
    }

    private static Map<String, Object> item(int id, String title, int point, int flag, boolean selected, double creditRate,
                                            int freePoint, double usdPrice, String thirdPartyId, String memo) {
        Map<String, Object> purchase = new LinkedHashMap<String, Object>();
        purchase.put("usdPrice", usdPrice);
        purchase.put("priceRawConfig", "USD:" + usdPrice);
        purchase.put("thirdPartyId", thirdPartyId);
        purchase.put("memo", memo);
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("id", id);
        item.put("title", title);
        item.put("point", point);
        item.put("type", 1);
        item.put("flag", flag);
        item.put("selected", selected);
        item.put("creditRate", creditRate);
        item.put("freePoint", freePoint);
        item.put("purchase", purchase);
        return item;
    }

    private static Map<String, Object> itemOfProduct(String productId) {
        for (Map<String, Object> item : ANDROID_ITEMS) {
            if (((Map<?, ?>) item.get("purchase")).get("thirdPartyId").equals(productId)) {
                return item;
            }
        }
        return null;
    }

    /** The US dollar price of the item sold under this store product id, or null (the store stand-in's catalogue). */
    public static Double usdPriceOf(String productId) {
        Map<String, Object> item = itemOfProduct(productId);
        return item == null ? null : (Double) ((Map<?, ?>) item.get("purchase")).get("usdPrice");
    }

    /** Sets the account's purchase limit (0 none, 1 device, 2 user, 3 both). */
    public static void setPurchaseLimit(String iggId, int limit) {
        limitOfAccount.put(iggId, limit);
    }

    /** The ids of the items delivered to the account, oldest first. */
    public static List<Object> deliveredTo(String iggId) {
        List<Object> items = deliveredTo.get(iggId);
        return items == null ? new ArrayList<Object>() : items;
    }

    private static Object items(GameServer.Request request) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("items", "android".equals(request.get("platform")) ? ANDROID_ITEMS : new ArrayList<Object>());
        return GameServer.ok(data);
    }

    private static Object purchaseLimit(GameServer.Request request) {
        String iggId = request.get("igg_id");
        if (!GameServer.accounts.containsKey(iggId)) {
            return GameServer.fail(ERROR_UNKNOWN_ACCOUNT, "unknown account");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("limit", limitOfAccount.getOrDefault(iggId, 0));
        return GameServer.ok(data);
    }

    private static synchronized Object gateway(GameServer.Request request) {
        String iggId = request.get("igg_id");
        if (!GameServer.accounts.containsKey(iggId)) {
            return GameServer.fail(ERROR_UNKNOWN_ACCOUNT, "unknown account");
        }
        Map<String, Object> item = itemOfProduct(request.get("product_id"));
        if (item == null) {
            return GameServer.fail(ERROR_UNKNOWN_ITEM, "unknown item");
        }
        deliveredTo.computeIfAbsent(iggId, k -> new ArrayList<Object>()).add(item.get("id"));
        System.out.println("Gateway delivered item " + item.get("id") + " to " + iggId + " for order " + request.get("order_id"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("item", item);
        return GameServer.ok(data);
    }
}
