package com.zeus.analytics.impl.ifc.entity;

import java.util.Map;

/**
 * One platform's params (appKey, endpoint...) as read from the analytics default params.
 */
public class AnalyticsParams {

    /**
     * The map is kept as passed, not copied, so later changes to it show through here.
     */
    private final Map<String, String> params;

    /**
     * A null map is allowed; getString then returns null for every key.
     */
    public AnalyticsParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Null for a key the platform's params do not hold.
     */
    public String getString(String key) {
        return params == null ? null : params.get(key);
    }
}
