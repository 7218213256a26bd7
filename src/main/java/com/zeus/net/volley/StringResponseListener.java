/*
 * Hands a successful Volley string response to RequestCallback, treating an empty or null body as
 * a failure.
 */
package com.zeus.net.volley;

import android.text.TextUtils;

import com.android.volley.Response;
import com.zeus.core.impl.base.net.RequestCallback;

class StringResponseListener implements Response.Listener<String> {
    final VolleyClient client;
    final RequestCallback callback;

    StringResponseListener(VolleyClient client, RequestCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            // An exception thrown by the caller's own onSuccess is reported back through onFailed
            // with code -2. One response can therefore reach both onSuccess and onFailed.
            try {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailed(-2, "[request failed] msg=" + e.getMessage());
                }
            }
        } else {
            // -1 means the body was null or empty.
            if (callback != null) {
                callback.onFailed(-1, "response is null.");
            }
        }
    }
}
