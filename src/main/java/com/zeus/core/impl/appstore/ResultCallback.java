/*
 * Single-method callback reporting a boolean outcome; the comment listener treats true as going to
 * the store.
 */
package com.zeus.core.impl.appstore;

/**
 * 结果回调
 */
public interface ResultCallback {

    void onResult(boolean success);
}
