/*
 * Volley request that sends a string body and delivers the response as a string. It gzips the body
 * when the caller's headers declare Content-Encoding gzip, and un-gzips responses whose headers
 * say gzip. A non-null caller header map replaces Volley's default headers entirely. Each request
 * gets a 5-second timeout and one retry.
 */
package com.zeus.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.zeus.core.impl.utils.ZipUtils;
import com.zeus.log.api.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * gzip 解压请求结果
 */

public class GzipStringRequest extends JsonRequest<String> {

    private static final String TAG = "com.zeus.net.volley.GzipStringRequest";
    private String mUrl;
    private Map<String, String> headers;

    GzipStringRequest(int method,
                      String url,
                      String requestBody,
                      Map<String, String> headers,
                      Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
        mUrl = url;
        this.headers = headers;
        // Values are timeout ms, retry count and backoff multiplier. The single retry's timeout
        // grows by 5000 × 1.0 to 10000 ms.
        setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
    }

    @Override
    public byte[] getBody() {
        Map<String, String> headers = this.headers;
        // The key and value must match exactly, so "content-encoding" or "GZIP" sends the body
        // uncompressed.
        if (headers != null && "gzip".equals(headers.get("Content-Encoding"))) {
            try {
                LogUtils.d(TAG, "[zip data] ");
                return ZipUtils.gzip(super.getBody());
            } catch (Exception e) {
                LogUtils.d(TAG, e.getMessage());
            }
        }
        return super.getBody();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The caller's map is returned as-is, not merged with Volley's defaults; null falls back
        // to them.
        if (this.headers != null) {
            return headers;
        }
        return super.getHeaders();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Only status 200 counts as success; any other code Volley passes here becomes a
        // ParseError.
        if (response.statusCode == 200) {
            Map<String, String> headers = response.headers;
            String contentEncoding = null;
            if (headers != null) {
                contentEncoding = headers.get("Content-Encoding");
            }
            String result;
            try {
                byte[] data = response.data;
                if ("gzip".equals(contentEncoding)) {
                    LogUtils.d(TAG, "[unzip data] ");
                    data = ZipUtils.unGzip(data);
                }
                // The charset comes from the Content-Type header, and Volley's parser falls back
                // to ISO-8859-1 when none is given.
                result = new String(data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                // An unsupported charset name falls back to the platform default charset, applied
                // to response.data.
                result = new String(response.data);
            }
            // The cache entry is built from the response's cache headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            return Response.error(new ParseError(response));
        }
    }
}
