/*
 * Holds the params found under the aliyun key of the analytics params asset and hands them out
 * wrapped in AnalyticsParams.
 */
package com.zeus.analytics.aliyun.core.params;

import android.content.Context;

import com.zeus.analytics.impl.core.utils.AnalyticsParamsUtils;
import com.zeus.analytics.impl.ifc.entity.AnalyticsParams;

import java.util.Map;

public class AliyunParamsManager {

    private static final String ZEUS_ANALYTICS_PARAMS = "aliyun";

    private static Map<String, String> sAnalyticsParams;

    public static void initAnalyticsParams(Context ctx) {
        // Takes a snapshot, so it must run after AnalyticsParamsUtils.loadParams; earlier,
        // getParams returns null and so does getAnalyticsParams.
        sAnalyticsParams = AnalyticsParamsUtils.getParams(ZEUS_ANALYTICS_PARAMS);
    }

    public static AnalyticsParams getAnalyticsParams() {
        if (sAnalyticsParams != null) {
            // Each call wraps the same map in a new AnalyticsParams.
            return new AnalyticsParams(sAnalyticsParams);
        }
        return null;
    }

}
