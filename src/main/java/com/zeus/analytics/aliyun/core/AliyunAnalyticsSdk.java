package com.zeus.analytics.aliyun.core;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zeus.analytics.impl.ifc.entity.AnalyticsParams;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.network.HttpRequests;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sends logs to the Aliyun log service's web tracking address of each log store
 * (endpoint + "/logstores/" + store + "/track", the endpoint from the aliyun params; a path is taken
 * on the SDK's host). Logs wait in memory per store: while a request is out, new logs gather and
 * go together in the next request; a failed request keeps its logs for the next send.
 */
public abstract class AliyunAnalyticsSdk {

    private static final String TAG = AliyunAnalyticsSdk.class.getName();

    private static String sEndpoint;
    private static final Map<String, List<Map<String, String>>> sPendingLogs = new HashMap<>();
    private static final Set<String> sSendingStores = new HashSet<>();

    public static void init(Context context, AnalyticsParams params) {
        sEndpoint = HttpRequests.absoluteUrl(params.getString("endpoint"));
        LogUtils.d(TAG, "[aliyun log sdk init] " + sEndpoint);
    }

    public static void event(Map<String, String> log, String logStore) {
        if (log != null) {
            List<Map<String, String>> list = new ArrayList<>();
            list.add(log);
            event(list, logStore);
        }
    }

    public static synchronized void event(List<Map<String, String>> logs, String logStore) {
        if (logs == null || logs.isEmpty() || TextUtils.isEmpty(logStore)) {
            return;
        }
        List<Map<String, String>> pending = sPendingLogs.get(logStore);
        if (pending == null) {
            pending = new ArrayList<>();
            sPendingLogs.put(logStore, pending);
        }
        pending.addAll(logs);
        send(logStore);
    }

    private static synchronized void send(final String logStore) {
        final List<Map<String, String>> pending = sPendingLogs.get(logStore);
        if (TextUtils.isEmpty(sEndpoint) || sSendingStores.contains(logStore) || pending == null || pending.isEmpty()) {
            return;
        }
        final int count = pending.size();
        JSONObject body = new JSONObject();
        body.put("__topic__", "");
        body.put("__source__", "");
        body.put("__logs__", new ArrayList<>(pending));
        sSendingStores.add(logStore);
        HttpRequests.post(sEndpoint + "/logstores/" + logStore + "/track", body.toJSONString(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                synchronized (AliyunAnalyticsSdk.class) {
                    LogUtils.d(TAG, "[aliyun log send success] " + logStore + "," + count);
                    pending.subList(0, count).clear();
                    sSendingStores.remove(logStore);
                    // Logs that came in meanwhile go out now.
                    send(logStore);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                synchronized (AliyunAnalyticsSdk.class) {
                    LogUtils.w(TAG, "[aliyun log send failed] " + logStore + ",code=" + code + ",msg=" + msg);
                    sSendingStores.remove(logStore);
                }
            }
        });
    }
}
