/*
 * Fetches ad configuration with an HTTP GET through RequestProxy and turns the JSON reply into
 * either ad platform parameters or scene configuration. Both methods follow one flow. An empty URL
 * fails at once with 2005, an empty response with 2001, a body fastjson cannot parse with 2003,
 * and a parsed object whose code is not 1 with 2002. Transport failures pass through with the
 * proxy's own code and message. A null callback is allowed and simply drops the result.
 */
package com.zeus.ads.impl.request;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.ads.impl.api.entity.AdParam;
import com.zeus.ads.impl.api.entity.AdSceneConfig;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.proxy.RequestProxy;

/**
 * 广告配置数据加载器.
 */
public abstract class AdConfigLoader {

    /**
     * 获取广告平台的一些参数.
     */
    public static void loadAdParams(String url, final LoadCallback callback) {
        // With an empty URL no request is sent, and onFailed(2005) runs synchronously on the
        // calling thread.
        if (!TextUtils.isEmpty(url)) {
            RequestProxy.sendGetRequest(url, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            AdParam adParam = JSON.parseObject(response, AdParam.class);
                            // A code of 1 marks success; any other code, or a null parse result,
                            // is reported as 2002 with the object's toString in the message.
                            if (adParam != null && adParam.getCode() == 1) {
                                if (callback != null) {
                                    callback.onSuccess(adParam);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(2002, "load ad posId params error,request failed:" + adParam);
                                }
                            }
                        } catch (Exception e) {
                            // The try also wraps callback.onSuccess, so an exception thrown by the
                            // callback itself is reported back to it through onFailed with 2003.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed(2003, "load ad posId params error,json format error:" + e.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(2001, "load ad posId params error,response is null.");
                        }
                    }
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    // Forwards the proxy's error code unchanged, so callers can see codes outside
                    // the 2001–2005 set used here.
                    if (callback != null) {
                        callback.onFailed(errCode, errMsg);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailed(2005, "load ad posId params error,url is null.");
            }
        }
    }

    /**
     * 请求广告配置信息.
     */
    public static void loadAdSceneConfig(String url, final LoadCallback callback) {
        // Same steps and error codes as loadAdParams, but it parses the response into
        // AdSceneConfig.
        if (!TextUtils.isEmpty(url)) {
            RequestProxy.sendGetRequest(url, new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            AdSceneConfig adConfig = JSON.parseObject(response, AdSceneConfig.class);
                            if (adConfig != null && adConfig.getCode() == 1) {
                                if (callback != null) {
                                    callback.onSuccess(adConfig);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(2002, "load ad scene config error,request failed:" + adConfig);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onFailed(2003, "load ad scene config error,json format error:" + e.getMessage());
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(2001, "load ad scene config error,response is null.");
                        }
                    }
                }

                @Override
                public void onFailed(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailed(errCode, errMsg);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFailed(2005, "load ad scene config error,url is null.");
            }
        }
    }

}
