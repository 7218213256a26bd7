package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.crypto.ZeusStringCrypto;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server routes: Config. The remote config a test sets: the plain key-value config
 * (load_remote_config_final_params, a JSON object), the conditional configs
 * (load_remote_config_condition_params, a JSON array of {key, value, conditions:[{exp, value}]}
 * encrypted with key slot 0 as the SDK decrypts it) and the switches (zeus_load_switch_config, a
 * JSON array of {switch_key, switch_value}).
 */
public class ConfigRoutes {

    private static final Map<String, String> keyValues = new ConcurrentHashMap<>();
    private static volatile String conditionConfig = "[]";
    private static final Map<String, String> switches = new LinkedHashMap<>();

    public static void setKeyValue(String key, String value) {
        keyValues.put(key, value);
    }

    /** The conditional configs as the JSON array text the server sends (before encryption). */
    public static void setConditionConfig(String jsonArray) {
        conditionConfig = jsonArray;
    }

    public static synchronized void setSwitch(String key, String value) {
        switches.put(key, value);
    }

    static void register() {
        StubServer.on("load_remote_config_final_params", ex -> JSON.toJSONString(keyValues));
        StubServer.on("load_remote_config_condition_params", ex -> ZeusStringCrypto.encryptKey0(conditionConfig));
        StubServer.on("zeus_load_switch_config", ex -> {
            JSONArray array = new JSONArray();
            synchronized (ConfigRoutes.class) {
                for (Map.Entry<String, String> e : switches.entrySet()) {
                    JSONObject item = new JSONObject();
                    item.put("switch_key", e.getKey());
                    item.put("switch_value", e.getValue());
                    array.add(item);
                }
            }
            return array.toJSONString();
        });
    }
}
