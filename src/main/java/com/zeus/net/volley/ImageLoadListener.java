/*
 * Forwards Volley ImageLoader results for one load to a LoadImageListener, reporting the bitmap on
 * success and a status code with a message on failure.
 */
package com.zeus.net.volley;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.zeus.core.impl.base.net.LoadImageListener;
import com.zeus.log.api.LogUtils;

class ImageLoadListener implements ImageLoader.ImageListener {
    final VolleyClient client;
    final LoadImageListener callback;

    ImageLoadListener(VolleyClient client, LoadImageListener callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (callback != null) {
            int code = -1;
            String msg = "";
            if (error != null) {
                // -1 stands for an error without an HTTP response; a null error also yields -1
                // with an empty message.
                code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                msg = error.getMessage();
            }
            callback.onFailed(code, msg);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // For an image not yet cached, ImageLoader first calls this immediately with a null
        // bitmap, then again once loaded. Only a call carrying a bitmap reaches onSuccess, so each
        // successful load reports once.
        if (response != null) {
            LogUtils.d(VolleyClient.TAG, "[loadImage onResponse] Bitmap=" + response.getBitmap() + ",isImmediate=" + isImmediate);
            if (response.getBitmap() != null && callback != null) {
                callback.onSuccess(response.getBitmap());
            }
        }
    }
}
