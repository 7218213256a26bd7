/*
 * Turns a Volley error for one request into a RequestCallback failure and logs the URL the
 * listener was created with.
 */
package com.zeus.net.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.log.api.LogUtils;

class ErrorResponseListener implements Response.ErrorListener {
    final VolleyClient client;
    final String url;
    final RequestCallback callback;

    ErrorResponseListener(VolleyClient client, String url, RequestCallback callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        // -1 marks an error that carries no HTTP response; otherwise the server status, e.g. 500,
        // is passed to onFailed along with the error message.
        int code = networkResponse != null ? networkResponse.statusCode : -1;
        LogUtils.e(VolleyClient.TAG, "[request onErrorResponse] code=" + code + ",msg=" + error.getMessage() + ",url=" + url);
        if (callback != null) {
            callback.onFailed(code, "[onErrorResponse] msg=" + error.getMessage());
        }
    }
}
