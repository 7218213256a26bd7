/*
 * Result of redeeming a code: the granted product id, or a failure code and message.
 */
package com.zeus.cdkey.api;

/**
 * 兑换码使用结果回调
 */
public interface OnUseCdKeyListener {
    void onSuccess(String productId);

    void onFailed(int code, String msg);
}
