package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server routes: Analytics. Aliyun's log service (web tracking): a log store's track path
 * under the endpoint of the aliyun params (src/main/assets/zeus_analytics_default_params) takes a
 * batch {"__logs__":[...]} and keeps its logs per store. (The custom event config is InitRoutes'.)
 */
public class AnalyticsRoutes {

    static final String ANALYTICS_PARAMS = "src/main/assets/zeus_analytics_default_params";
    static final String[] LOG_STORES = {"yunbu_user_event", "yunbu_ad_event", "yunbu_pay_event", "yunbu_recommend", "yunbu_exception"};

    /** The logs received, per log store, oldest first. */
    public static final Map<String, List<JSONObject>> logs = new ConcurrentHashMap<>();

    /** The logs of a store whose event_name is the given one. */
    public static List<JSONObject> logsNamed(String logStore, String eventName) {
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        for (JSONObject log : logs.getOrDefault(logStore, new CopyOnWriteArrayList<>())) {
            if (eventName.equals(log.getString("event_name"))) {
                found.add(log);
            }
        }
        return found;
    }

    static void register() {
        String params;
        try {
            params = new String(Files.readAllBytes(Paths.get(ANALYTICS_PARAMS)), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        String endpoint = JSON.parseObject(params).getJSONObject("aliyun").getString("endpoint");
        for (final String store : LOG_STORES) {
            StubServer.on(endpoint + "/logstores/" + store + "/track", ex -> {
                JSONArray received = JSON.parseObject(ex.body).getJSONArray("__logs__");
                List<JSONObject> kept = logs.computeIfAbsent(store, k -> new CopyOnWriteArrayList<>());
                for (int i = 0; i < received.size(); i++) {
                    kept.add(received.getJSONObject(i));
                }
                return "{}";
            });
        }
    }
}
