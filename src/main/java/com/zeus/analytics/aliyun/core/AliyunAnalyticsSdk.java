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
import java.util.List;
import java.util.Map;

/**
 * Sends logs to the Aliyun log service's web tracking address of each log store
 * (endpoint + "/logstores/" + store + "/track", the endpoint from the aliyun params; a path is taken
 * on the SDK's host). Each send carries, as one batch, the new logs with those of the store whose
 * send failed before; a failed send puts its logs back for the next one.
 */
public abstract class AliyunAnalyticsSdk {

    private static final String TAG = AliyunAnalyticsSdk.class.getName();

    private static String sEndpoint;
    /**
     * Pending logs per log store. A store's list is created on its first event and never removed,
     * so the same list object is reused across sends.
     */
    private static final Map<String, List<Map<String, String>>> sPendingLogs = new HashMap<>();

    public static void init(Context context, AnalyticsParams params) {
        sEndpoint = HttpRequests.absoluteUrl(params.getString("endpoint"));
        LogUtils.d(TAG, "[aliyun log sdk init] " + sEndpoint);
    }

    /**
     * A null log is dropped. Otherwise it is sent as a one-item batch with whatever is pending for
     * the store.
     */
    public static void event(Map<String, String> log, String logStore) {
        if (log != null) {
            List<Map<String, String>> list = new ArrayList<>();
            list.add(log);
            event(list, logStore);
        }
    }

    /**
     * The class lock guards the pending lists and sEndpoint reads. Logs with no store name are
     * dropped, not kept.
     */
    public static synchronized void event(List<Map<String, String>> logs, String logStore) {
        if (logs == null || logs.isEmpty() || TextUtils.isEmpty(logStore)) {
            return;
        }
        final List<Map<String, String>> pending = getPendingLogs(logStore);
        pending.addAll(logs);
        // Before init the logs only pile up. Nothing sends them on its own; they go out with the
        // store's next event after init.
        if (TextUtils.isEmpty(sEndpoint)) {
            return;
        }
        // The batch is copied and the list cleared so that events arriving while the request runs
        // start afresh, and a failure puts back exactly this batch.
        final List<Map<String, String>> batch = new ArrayList<>(pending);
        pending.clear();
        JSONObject body = new JSONObject();
        body.put("__topic__", "");
        body.put("__source__", "");
        body.put("__logs__", batch);
        HttpRequests.post(sEndpoint + "/logstores/" + logStore + "/track", body.toJSONString(), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "[aliyun log send success] " + logStore + "," + batch.size());
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[aliyun log send failed] " + logStore + ",code=" + code + ",msg=" + msg);
                // The callback runs outside event's lock, so it takes the same class lock.
                // Inserting at index 0 keeps the older logs ahead of any added meanwhile.
                synchronized (AliyunAnalyticsSdk.class) {
                    pending.addAll(0, batch);
                }
            }
        });
    }

    private static List<Map<String, String>> getPendingLogs(String logStore) {
        List<Map<String, String>> pending = sPendingLogs.get(logStore);
        if (pending == null) {
            pending = new ArrayList<>();
            sPendingLogs.put(logStore, pending);
        }
        return pending;
    }
}
