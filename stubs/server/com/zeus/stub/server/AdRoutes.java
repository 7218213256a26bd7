package com.zeus.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server routes: Ad. The ad config (scenes and their show ratios) and the ad params (the
 * platform's app id and position ids) of the app whose key the request carries. The server knows
 * the app of this build (the app key in the manifest) and the ad platforms of its plug-in list
 * (the keys of src/main/assets/zeus_ads_plugin_config); the position ids are derived from both.
 */
public class AdRoutes {

    static final String PLUGIN_CONFIG = "src/main/assets/zeus_ads_plugin_config";
    static final String MANIFEST = "src/main/AndroidManifest.xml";
    static final String[] SCENE_TYPES = {"splash", "banner", "interstitial", "interstitialVideo", "video", "stream"};

    /** Scene ratios an ad type's scenes are shown with: type -> (scene -> ratio in percent). */
    private static final Map<String, Map<String, Integer>> sceneRatios = new ConcurrentHashMap<>();

    /** Sets the show ratio (0..100) of a scene of an ad type ("banner", "video", "stream", ...). */
    public static void setSceneRatio(String type, String scene, int ratio) {
        sceneRatios.computeIfAbsent(type, k -> new LinkedHashMap<>()).put(scene, ratio);
    }

    public static void clearScenes() {
        sceneRatios.clear();
    }

    static void register() {
        StubServer.on("/api/client/v1/direct/admgmt/channel/loadAdConf", ex -> {
            if (!knownApp(ex.param("appKey"))) {
                return failure("unknown appKey");
            }
            JSONObject data = new JSONObject();
            for (String type : SCENE_TYPES) {
                JSONArray scenes = new JSONArray();
                Map<String, Integer> ratios = sceneRatios.get(type);
                if (ratios != null) {
                    for (Map.Entry<String, Integer> e : ratios.entrySet()) {
                        JSONObject item = new JSONObject();
                        item.put("sence", e.getKey());
                        item.put("ratio", e.getValue());
                        scenes.add(item);
                    }
                }
                data.put(type, scenes);
            }
            return success(data);
        });
        StubServer.on("/api/client/v1/direct/admgmt/channel/loadAdParam", ex -> {
            String appKey = ex.param("appKey");
            String adChannel = ex.param("adChannel");
            if (!knownApp(appKey)) {
                return failure("unknown appKey");
            }
            if (adChannel == null || !pluginPlatforms().contains(adChannel)) {
                return failure("ad channel " + adChannel + " is not enabled for this app");
            }
            String id = digest(appKey + "/" + adChannel);
            JSONObject data = new JSONObject();
            data.put("platVersion", ex.param("platVersion"));
            data.put("cpAppId", adChannel + "-" + id);
            data.put("splashId", id + "-splash");
            data.put("splashTitle", "");
            data.put("splashDesc", "");
            data.put("bannerId", id + "-banner");
            data.put("interstitialId", id + "-interstitial");
            data.put("interstitialVideoId", id + "-interstitial-video");
            data.put("videoId", id + "-video");
            data.put("nativeId", id + "-native");
            return success(data);
        });
    }

    private static String success(JSONObject data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 1);
        answer.put("msg", "success");
        answer.put("data", data);
        return answer.toJSONString();
    }

    private static String failure(String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("msg", msg);
        return answer.toJSONString();
    }

    private static boolean knownApp(String appKey) throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get(MANIFEST)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("android:name=\"ZEUS_APP_KEY\"\\s+android:value=\"([^\"]*)\"").matcher(manifest);
        return appKey != null && m.find() && appKey.equals(m.group(1));
    }

    private static Set<String> pluginPlatforms() throws Exception {
        Set<String> platforms = new LinkedHashSet<>();
        for (String line : Files.readAllLines(Paths.get(PLUGIN_CONFIG), StandardCharsets.UTF_8)) {
            int i = line.indexOf('=');
            if (i > 0 && !line.trim().startsWith("#")) {
                platforms.add(line.substring(0, i).trim());
            }
        }
        return platforms;
    }

    private static String digest(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(String.format("%02x", hash[i]));
        }
        return sb.toString();
    }
}
