/*
 * Static wrapper that passes a GET request, its parameter map and callback to
 * RequestProxy.sendGetRequest2.
 */
package com.zeus.remoteconfig.fetch;

import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.proxy.RequestProxy;

import java.util.Map;

public abstract class RemoteConfigHttp {

    public static void sendGet(String url, Map params, RequestCallback callback){
        RequestProxy.sendGetRequest2(url, params, callback);
    }
}
