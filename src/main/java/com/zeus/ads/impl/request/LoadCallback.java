/*
 * Generic result callback: onSuccess gets the parsed object, onFailed an error code and message.
 */
package com.zeus.ads.impl.request;

/**
 * 请求回调.
 */
public interface LoadCallback<T> {

    void onSuccess(T data);

    void onFailed(int errCode, String errMsg);

}
