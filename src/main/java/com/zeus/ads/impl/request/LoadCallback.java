package com.zeus.ads.impl.request;

/**
 * 请求回调.
 */
public interface LoadCallback {

    /**
     * data is the parsed entity, AdParam or AdSceneConfig when it comes from AdConfigLoader.
     */
    void onSuccess(Object data);

    void onFailed(int errCode, String errMsg);

}
