/*
 * Turns a raw HTTP response into a switch-config callback: it parses the body, reports the
 * resulting map and caches the raw text for the next startup.
 */
package com.zeus.switchconfig.remote;

import android.text.TextUtils;

import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.log.api.LogUtils;
import com.zeus.switchconfig.cache.SwitchCache;
import com.zeus.switchconfig.cache.SwitchConfigCallback;

import java.util.HashMap;

class SwitchRequestCallback implements RequestCallback {

    final SwitchConfigCallback callback;

    SwitchRequestCallback(SwitchConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        LogUtils.d(SwitchConfigLoader.LOG_TAG, "[load switch config success] " + data);
        if (!TextUtils.isEmpty(data)) {
            // An empty body and a null parse result are both reported as code -2.
            HashMap<String, String> switchConfig = SwitchConfigLoader.parseSwitchConfig(data);
            if (switchConfig != null) {
                if (callback != null) {
                    callback.onSuccess(switchConfig);
                }
                // The raw response is cached only after a successful parse and after the caller
                // has received the map.
                SwitchCache.saveCache(data);
            } else {
                if(callback != null) {
                    callback.onFailed(-2, "data parse failed");
                }
            }
        } else {
            if(callback != null) {
                callback.onFailed(-2, "data is null");
            }
        }
    }

    @Override
    public void onFailed(int code, String msg) {
        // Transport failures are passed on with their original code and message.
        if (callback != null) {
            callback.onFailed(code, msg);
        }
    }
}
