package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in server routes: Service (redeem codes, gift bags, sensitive words).
 * Codes and gift bags exist only once a test registers them; a code redeems once; a confirmed gift bag
 * delivery leaves the role's list; a text containing one of the held words is flagged.
 */
public class ServiceRoutes {
    /** Registered redeem codes: code -> product id. Removed when used. */
    static final Map<String, String> redeemCodes = new ConcurrentHashMap<>();
    /** Gift bags waiting for a role: "accountId/roleId/realmId" -> giftId -> count. */
    static final Map<String, Map<String, Integer>> giftBags = new ConcurrentHashMap<>();
    /** Deliveries not yet confirmed: magicNum -> role key. */
    static final Map<String, String> deliveries = new ConcurrentHashMap<>();
    /** The word list of the sensitive-words check. */
    static final Set<String> sensitiveWords = new CopyOnWriteArraySet<>(List.of("赌博", "外挂"));

    public static void registerRedeemCode(String code, String productId) {
        redeemCodes.put(code, productId);
    }

    public static void addGiftBag(String accountId, String roleId, String realmId, String giftId, int count) {
        giftBags.computeIfAbsent(accountId + "/" + roleId + "/" + realmId, k -> new LinkedHashMap<>()).merge(giftId, count, Integer::sum);
    }

    /** Gift bag deliveries answered but not yet confirmed. */
    public static int pendingDeliveries() {
        return deliveries.size();
    }

    static void register() {
        StubServer.on("use_redeem_code2", ex -> {
            String code = ex.param("code");
            String product = code == null ? null : redeemCodes.remove(code);
            if (product == null) {
                return "{\"code\":0,\"msg\":\"兑换码无效或已使用\"}";
            }
            Map<String, String> data = new LinkedHashMap<>();
            data.put("code", code);
            data.put("product", product);
            String timestamp = String.valueOf(System.currentTimeMillis());
            Map<String, String> signed = new LinkedHashMap<>(data);
            signed.put("timestamp", timestamp);
            JSONObject answer = new JSONObject();
            answer.put("code", 1);
            answer.put("msg", "ok");
            answer.put("data", JSON.toJSONString(data));
            answer.put("timestamp", timestamp);
            answer.put("sign", StubServer.sign(StubServer.queryString(signed)));
            return answer.toJSONString();
        });
        StubServer.on("load_gift_bag_list", ex -> {
            String key = ex.param("accountId") + "/" + ex.param("roleId") + "/" + ex.param("realmId");
            Map<String, Integer> waiting = giftBags.getOrDefault(key, Map.of());
            JSONArray gifts = new JSONArray();
            for (Map.Entry<String, Integer> e : waiting.entrySet()) {
                JSONObject gift = new JSONObject();
                gift.put("giftId", e.getKey());
                gift.put("count", e.getValue());
                gifts.add(gift);
            }
            JSONObject data = new JSONObject();
            if (!gifts.isEmpty()) {
                String magicNum = UUID.randomUUID().toString();
                deliveries.put(magicNum, key);
                data.put("magicNum", magicNum);
            }
            data.put("gifts", gifts);
            JSONObject answer = new JSONObject();
            answer.put("success", true);
            answer.put("message", "ok");
            answer.put("data", data);
            return answer.toJSONString();
        });
        StubServer.on("gift_bag_confirm", ex -> {
            String key = deliveries.remove(String.valueOf(ex.param("magicNum")));
            if (key == null) {
                return "{\"success\":false,\"message\":\"unknown magicNum\"}";
            }
            giftBags.remove(key);
            return "{\"success\":true,\"message\":\"confirmed\"}";
        });
        StubServer.on("zeus_sensitive_words_check", ex -> {
            JSONObject req = JSON.parseObject(ex.body);
            String content = new String(Base64.getMimeDecoder().decode(req.getString("content")), StandardCharsets.UTF_8);
            List<String> found = new ArrayList<>();
            for (String word : sensitiveWords) {
                if (content.contains(word)) {
                    found.add(word);
                }
            }
            if (!found.isEmpty()) {
                return "{\"code\":36001,\"msg\":\"包含敏感词：" + String.join(",", found) + "\"}";
            }
            return "{\"code\":1,\"msg\":\"ok\"}";
        });
    }
}
