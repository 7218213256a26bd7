package com.zeus.core.impl.proxy;

import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.network.HttpRequests;

import java.util.Map;

/**
 * The names the ads and config modules use for the SDK's requests; each one is HttpRequests'
 * own method (the entry key's URL, a path on the SDK's host, a GET).
 */
public abstract class RequestProxy {

    public static String getUrlByKey(String key) {
        return HttpRequests.resolveUrl(key);
    }

    public static String fixUrl(String path) {
        return HttpRequests.absoluteUrl(path);
    }

    public static void sendGetRequest(String url, RequestCallback callback) {
        HttpRequests.get(url, callback);
    }

    /**
     * Like sendGetRequest, with the params map passed on as it is.
     */
    public static void sendGetRequest2(String url, Map params, RequestCallback callback) {
        HttpRequests.get(url, params, callback);
    }
}
