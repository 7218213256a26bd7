package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in server routes: Init, the calls of the SDK's start (ApplicationProxy.onCreate and the
 * login that follows consent). What the server knows per app key (init delay sampling, custom
 * event ids), the test devices and the publishers are kept in memory; tests set them. Answers are
 * {code, msg, data} with code 1 for success, as ServerApi reads them.
 */
public class InitRoutes {

    /** Init delay sampling per app key: the JSON object {eventId, rate} InitDelayManager parses. */
    private static final Map<String, String> initDelayConfigs = new ConcurrentHashMap<>();
    /** Custom event ids per app key. */
    private static final Map<String, List<String>> customEvents = new ConcurrentHashMap<>();
    /** Device ids (android id, oaid or imei) registered as test devices. */
    private static final Set<String> testDevices = new CopyOnWriteArraySet<>();
    /** Publisher name -> {termsOfService, privacyPolicy} pages of that publisher. */
    private static final Map<String, String[]> publisherPages = new ConcurrentHashMap<>();
    /** The init delay reports received, as sent. */
    public static final List<JSONObject> initDelayReports = new CopyOnWriteArrayList<>();

    public static void setInitDelayConfig(String appKey, String eventId, int rate) {
        JSONObject config = new JSONObject();
        config.put("eventId", eventId);
        config.put("rate", rate);
        initDelayConfigs.put(appKey, config.toJSONString());
    }

    public static void addCustomEvent(String appKey, String eventId) {
        customEvents.computeIfAbsent(appKey, k -> new CopyOnWriteArrayList<>()).add(eventId);
    }

    public static void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public static void setPublisherPages(String publisher, String termsOfService, String privacyPolicy) {
        publisherPages.put(publisher, new String[]{termsOfService, privacyPolicy});
    }

    static String ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", 1);
        answer.put("msg", "success");
        answer.put("data", data);
        return answer.toJSONString();
    }

    static String fail(int code, String msg) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer.toJSONString();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static void register() {
        // GET ?appKey&channel&publisher -> data {publisherName, termsOfService, privacyPolicy} as a JSON text
        StubServer.on("zeus_load_publisher_extra_params", ex -> {
            String publisher = ex.param("publisher");
            if (isEmpty(ex.param("appKey")) || isEmpty(publisher)) {
                return fail(0, "appKey and publisher are required");
            }
            JSONObject data = new JSONObject();
            data.put("publisherName", publisher);
            String[] pages = publisherPages.get(publisher);
            if (pages != null) {
                data.put("termsOfService", pages[0]);
                data.put("privacyPolicy", pages[1]);
            }
            return ok(data.toJSONString());
        });
        // GET ?appKey&channel -> data {eventId, rate} as a JSON text, when the app samples its init
        StubServer.on("zeus_load_init_delay_config", ex -> {
            String config = isEmpty(ex.param("appKey")) ? null : initDelayConfigs.get(ex.param("appKey"));
            return config != null ? ok(config) : fail(0, "no init delay config for appKey " + ex.param("appKey"));
        });
        // POST the init delay report (InitDelayInfo as JSON) -> kept
        StubServer.on("zeus_upload_init_delay_info", ex -> {
            JSONObject report = JSON.parseObject(ex.body);
            if (report == null || isEmpty(report.getString("appKey")) || isEmpty(report.getString("eventId"))) {
                return fail(0, "appKey and eventId are required");
            }
            initDelayReports.add(report);
            return ok("");
        });
        // POST {androidId, oaid, imei} -> data "1" for a registered test device, else "0"
        StubServer.on("zeus_load_test_device_info", ex -> {
            JSONObject ids = JSON.parseObject(ex.body);
            boolean test = false;
            if (ids != null) {
                for (String key : new String[]{"androidId", "oaid", "imei"}) {
                    String id = ids.getString(key);
                    test |= !isEmpty(id) && testDevices.contains(id);
                }
            }
            return ok(test ? "1" : "0");
        });
        // GET ?appKey -> data: the app's custom event ids, comma separated
        StubServer.on("zeus_load_custom_event_config", ex -> {
            List<String> events = isEmpty(ex.param("appKey")) ? null : customEvents.get(ex.param("appKey"));
            return events != null && !events.isEmpty() ? ok(String.join(",", events))
                    : fail(0, "no custom events for appKey " + ex.param("appKey"));
        });
    }
}
