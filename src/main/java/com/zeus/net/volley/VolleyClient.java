/*
 * Sends string GET and POST requests through one Volley queue and loads images through a second
 * queue paired with the shared bitmap cache. Each request is a GzipStringRequest wired to
 * StringResponseListener and ErrorResponseListener, so callers see only RequestCallback success or
 * failure. release drops the image loader, clears the bitmap cache and cancels queued requests
 * tagged with TAG. getRequest and postRequest pass their map as headers, not as query or form
 * parameters.
 */
package com.zeus.net.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zeus.core.impl.base.net.INetRequestService;
import com.zeus.core.impl.base.net.LoadImageListener;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.log.api.LogUtils;

import java.util.Map;

/**
 * The net_request_service that ServiceManager builds from zeus_service_config (also reachable as a
 * singleton through getInstance). init must run first: before it, requests are dropped without any
 * callback, and loadImage with a non-empty url hits a null imageLoader.
 */
public class VolleyClient implements INetRequestService {
    static final String TAG = "com.zeus.net.volley.VolleyClient";
    private Context appContext;
    private RequestQueue requestQueue = null;
    private static VolleyClient instance = null;
    /**
     * Guards only the lazy creation in getInstance.
     */
    private static final Object lock = new Object();
    private ImageLoader imageLoader;

    public VolleyClient() {

    }

    private void sendRequest(int method,
                             String url,
                             String params,
                             Map<String, String> headers,
                             RequestCallback callback) {
        LogUtils.d(TAG, "[send request] url=" + url + "\nrequestBody=" + params);
        GzipStringRequest request = new GzipStringRequest(
                method, url, params, headers,
                new StringResponseListener(this, callback),
                new ErrorResponseListener(this, url, callback));
        addRequest(request);
    }

    private <T> void addRequest(Request<T> request) {
        // Every request shares this one tag, so the single cancelRequests(TAG) call in release
        // cancels them together.
        request.setTag(TAG);
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    private void cancelRequests(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public static VolleyClient getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VolleyClient();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        // A null stack lets Volley pick its default network stack.
        requestQueue = Volley.newRequestQueue(context, null);
        // The image loader gets its own queue, so cancelRequests on requestQueue does not touch
        // image loads.
        imageLoader = new ImageLoader(Volley.newRequestQueue(context, null), BitmapCacheHolder.getCache());
    }

    public void loadImage(String url, LoadImageListener callback) {
        // A null or empty url fails at once with code -1 and an empty message.
        if (!TextUtils.isEmpty(url)) {
            imageLoader.get(url, new ImageLoadListener(this, callback));
        } else {
            if (callback != null) {
                callback.onFailed(-1, "");
            }
        }
    }

    public void post(String url,
                     String params,
                     Map<String, String> headers,
                     RequestCallback callback) {
        sendRequest(Request.Method.POST, url, params, headers, callback);
    }

    public void get(String url,
                    Map<String, String> headers,
                    RequestCallback callback) {
        // GET sends no body; the map is still used as the request headers.
        sendRequest(Request.Method.GET, url, null, headers, callback);
    }

    public void release() {
        // requestQueue is kept, so get and post keep using it after release; calling init again
        // recreates the image loader.
        if (imageLoader != null) {
            imageLoader = null;
        }
        BitmapCacheHolder.clear();
        cancelRequests(TAG);
    }

    /**
     * The map is sent as headers; for example {"Content-Encoding": "gzip"} on postRequest makes
     * GzipStringRequest gzip the body.
     */
    public void getRequest(String url, Map params, RequestCallback callback) {
        get(url, params, callback);
    }

    public void postRequest(String url, String postData, Map params, RequestCallback callback) {
        post(url, postData, params, callback);
    }

    public void destroy() {
        release();
    }
}
