/*
 * Sends GET and POST requests through a network service looked up by name, and adds identifying
 * headers and a login token to each one. init must run first, because it sets the application
 * context used for connectivity checks and header building, and it sets the service; without the
 * service, every request fails with code -1. Each send first fails with -4 when offline. Otherwise
 * it caches the host's IP through IpResolver, then dispatches with a RetryCallback that can
 * reissue the request once, either against the cached IP after a DNS failure or with a refreshed
 * token after a 401. The two agent strings are built lazily on the first request and reused from
 * static fields.
 */
package com.zeus.core.impl.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.INetRequestService;
import com.zeus.core.impl.base.net.LoadImageListener;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.base.net.RequestMethod;
import com.zeus.core.impl.debug2.ErrorReporter;
import com.zeus.core.impl.dns.IpResolver;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.utils.UUIDUtils;
import com.zeus.log.api.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * @Desc 调度网络请求
 */
public abstract class HttpRequests {

    private static final String TAG = "com.zeus.core.impl.network.HttpRequests";

    /**
     * Set only by init, and stays null if the looked-up service is missing or is not an
     * INetRequestService.
     */
    private static INetRequestService netService;
    private static Context appContext;

    private static String selfAgent; //平台标识 设备标识
    private static String customUa;

    /**
     * Returns "" for empty input, and also when PlatformParams has no entry for the key; otherwise
     * it returns the entry made absolute.
     */
    public static String resolveUrl(String url){
        if(!TextUtils.isEmpty(url)){
            return decodeUrl(url);
        }
        return "";
    }

    /**
     * Builds "Android" plus the OS release, then a fixed SDK label, the manufacturer and the
     * model, separated by "/", e.g. Android13/<label>/<maker>/<model>.
     */
    private static String buildSelfAgent(){
        StringBuilder userAgent = new StringBuilder();
        userAgent.append("Android");
        userAgent.append(Build.VERSION.RELEASE);
        userAgent.append("/");
        userAgent.append("AresSDK");
        userAgent.append("/");
        userAgent.append(Build.MANUFACTURER);
        userAgent.append("/");
        userAgent.append(Build.MODEL);
        LogUtils.d(TAG, "[Self-Agent] " + userAgent.toString());
        return userAgent.toString();
    }

    /**
     * Reads the cached agent fields, so those values are null until a request has passed through
     * addHeaders. The token here comes from the SDK context rather than appContext.
     */
    public static Map getHeaders(){
        Map map = new HashMap();
        map.put("Self-Agent", selfAgent);
        map.put("Custom-UA", customUa);
        map.put("token",LoginManager.getToken(ZeusSDK.getInstance().getContext()));
        return map;
    }

    public static void init(Context context){
        // Keeps the application context, so the static field outlives any Activity passed in.
        appContext = context.getApplicationContext();
        IService service = ServiceManager.getInstance().getService("net_request_service");
        LogUtils.d(TAG, "[http init] " + service);
        if(service instanceof INetRequestService){
            netService = (INetRequestService) service;
        }
    }

    private static String decodeUrl(String url){
        String entry = PlatformParams.getEntry(url);
        if(!TextUtils.isEmpty(entry)){
            return absoluteUrl(entry);
        }else{
            return "";
        }
    }

    /**
     * Fields are joined by "/" in a fixed order: SDK label, app key, package name, UUID, SDK
     * version, pay platform, channel id, app version and publish channel. It needs appContext, so
     * init must have run.
     */
    private static String buildCustomUa(){
        StringBuilder userAgent = new StringBuilder();
        userAgent.append("AresSDK");
        // APPKEY
        userAgent.append("/");
        userAgent.append(PlatformParams.getAppKey());
        // packageName
        userAgent.append("/");
        userAgent.append(appContext.getPackageName());
        // UUID
        userAgent.append("/");
        userAgent.append(UUIDUtils.getUUID(appContext));
        // SDK版本
        userAgent.append("/");
        // Removes every "v" from the version name, e.g. "v3.1.0" becomes "3.1.0".
        userAgent.append(ZeusSDK.getInstance().getSdkVersionName().replace("v", ""));
        // 支付平台
        userAgent.append("/");
        userAgent.append(PlatformParams.getPayPlatform());
        // 渠道ID
        userAgent.append("/");
        userAgent.append(ZeusSDK.getInstance().getChannelId());
        // 应用版本
        userAgent.append("/");
        userAgent.append(AppUtils.handleVersionName(AppUtils.getAppVersionName(appContext)));
        // 推广渠道
        userAgent.append("/");
        userAgent.append(PlatformParams.getPublishChannel());
        LogUtils.d(TAG, "[Custom-UA] " + userAgent.toString());
        return userAgent.toString();
    }

    public static void get(String url, Map params, RequestCallback callback) {
        doGet(url, params, callback);
    }

    /**
     * 获取完整站点
     */
    public static String absoluteUrl(String url){
        if(!TextUtils.isEmpty(url) && !url.startsWith("http")){
            String host = PlatformParams.getHost();
            url = "https://" + (TextUtils.isEmpty(host)? "z.sdkhost.example":host) + url;
        }
        return url;
    }

    public static void post(String url, String postData, Map params, RequestCallback callback) {
        doPost(url, postData, params, callback);
    }

    /**
     * A null params map is fine, because addHeaders creates a new map.
     */
    public static void get(String url, RequestCallback callback) {
        get(url, null, callback);
    }

    public static void post(String url, String postData, RequestCallback callback) {
        post(url, postData, null, callback);
    }

    /**
     * The order is connectivity check, then IP caching, then dispatch. An offline request never
     * reaches the service, and the retry path relies on the IP cached here.
     */
    private static void doGet(String url, Map params, RequestCallback callback) {
        if(!NetworkUtils.isNetworkConnected(appContext)){
            LogUtils.e(TAG, "[send request error] url=" + url+",msg=network is not connect");
            if(null != callback) {
                callback.onFailed(-4,"[request failed] network is not connect.");
            }
            return;
        }
        // 添加缓存
        IpResolver.cacheIpFromUrl(url);
        // The request's host IP was cached just above, so an UnknownHostException failure can be
        // retried against it.
        if(null != netService) {
            // The same map goes to both the request and RetryCallback, so a token refresh can
            // overwrite "token" in place before resending.
            Map reqParams = addHeaders(url,params);
            netService.getRequest(url, reqParams, new RetryCallback(RequestMethod.GET, url, reqParams, callback));
        } else {
            LogUtils.e(TAG, "[send request error] not found net service!");
            if(null != callback) {
                callback.onFailed(-1, "not found net service");
            }
        }
    }

    /**
     * Follows doGet, but also hands the body to RetryCallback so a retry can resend it.
     */
    private static void doPost(String url, String postData, Map params, RequestCallback callback) {
        if(!NetworkUtils.isNetworkConnected(appContext)){
            LogUtils.e(TAG, "[send request error] url=" + url+",msg=network is not connect");
            if(null != callback) {
                callback.onFailed(-4,"[request failed] network is not connect.");
            }
            return;
        }
        // 添加缓存
        IpResolver.cacheIpFromUrl(url);
        if(null != netService) {
            Map reqParams = addHeaders(url,params);
            netService.postRequest(url, postData, reqParams, new RetryCallback(RequestMethod.POST, url, postData, reqParams, callback));
        } else {
            if(null != callback) {
                callback.onFailed(-1, "not found net service");
            }
            LogUtils.e(TAG, "[send request error] not found net service!");
        }
    }

    /**
     * A non-null params map is modified in place and returned, so the caller's map gains the
     * headers.
     */
    private static Map addHeaders(String url,Map params) {
        if(params == null){
            params = new HashMap();
        }
        if(TextUtils.isEmpty(selfAgent)){
            selfAgent = buildSelfAgent();
        }
        if(TextUtils.isEmpty(customUa)){
            customUa = buildCustomUa();
        }
        params.put("Self-Agent", selfAgent);
        params.put("Custom-UA", customUa);
        // The login path is sent without a token; every other URL gets the current one, which may
        // be null or empty.
        if(null != url && !url.contains("/yunsdk/client/user/login")){
            String token = LoginManager.getToken(appContext);
            params.put("token",token);
        }
        return params;
    }

    /**
     * Wraps the caller's callback and reissues the original request at most once. The retried flag
     * is shared by the DNS path and the 401 path, so after one retry of either kind, any further
     * failure goes to the caller.
     */
    private static class RetryCallback implements RequestCallback {

        private RequestCallback callback;
        private RequestMethod method;
        private String url;
        private String body;
        private Map params;
        private boolean retried;

        public RetryCallback(RequestMethod method, String url, Map params, RequestCallback callback) {
            this(method, url, null, params, callback);
        }

        public RetryCallback(RequestMethod method, String url, String body, Map params, RequestCallback callback) {
            this.method = method;
            this.url = url;
            this.body = body;
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void onFailed(int code, String message) {
            // Every failure is reported, including ones that are then retried.
            ErrorReporter.reportNetError("url=[" + url + "],code=[" + code + "],msg=[" + message + "]");

            if (!TextUtils.isEmpty(message) && message.contains("UnknownHostException") && !retried) {
                String host = IpResolver.getHostFromUrl(url);
                String ip = IpResolver.getCachedIp(host);
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(ip)) {
                    if (null != netService) {
                        retried = true;
                        // Overwrites the url field, so later reports and retries use the IP form.
                        // String.replace swaps every occurrence of the host text.
                        url = url.replace(host, ip);
                        if(method == RequestMethod.GET) {
                            netService.getRequest(url, params, this);
                        } else if(method == RequestMethod.POST) {
                            netService.postRequest(url, body, params, this);
                        }
                        return;
                    }
                }
            }else{
                // The token refresh runs only when the request can be resent with its header map,
                // and only once per request.
                if(code == 401 && !TextUtils.isEmpty(url) && null != netService && params!= null && !retried){
                    // A 401 from the refresh call itself goes straight to the caller instead of
                    // starting another refresh.
                    if(url.contains("/refresh?refreshToken=")){
                        if(null != callback) {
                            callback.onFailed(code, message);
                        }
                        return;
                    }
                    // 刷新 token
                    LoginManager.refreshSession(new RequestCallback() {
                        @Override
                        public void onFailed(int code1, String message1) {
                            if(null != callback) {
                                // Reports the original request's code and message, not the refresh
                                // failure's.
                                callback.onFailed(code, message);
                            }
                        }

                        @Override
                        public void onSuccess(String result) {
                            if(!TextUtils.isEmpty(url) && null != netService && params!= null) {
                                retried = true;
                                // The refresh result becomes the new token in the shared header
                                // map before resending.
                                params.put("token", result);
                                if (method == RequestMethod.GET) {
                                    netService.getRequest(url, params, RetryCallback.this);
                                } else if (method == RequestMethod.POST) {
                                    netService.postRequest(url, body, params, RetryCallback.this);
                                }
                            }else{
                                if(null != callback) {
                                    callback.onFailed(code, message);
                                }
                            }
                        }
                    });
                    return;
                }
            }
            // Reached by any failure not retried above, including a DNS failure with no cached IP.
            if(null != callback) {
                callback.onFailed(code, message);
            }
        }

        @Override
        public void onSuccess(String result) {
            // Success passes straight through, whether it comes from the first attempt or the
            // retry.
            if(null != callback) {
                callback.onSuccess(result);
            }
        }
    }


    /**
     * Starts the load on the main thread and posts both outcomes back to it, so the callback runs
     * there whatever thread the service uses to call back. Without a service, it fails with -1.
     */
    public static void loadImage(final String url, final Callback callback) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != netService) {
                    netService.loadImage(url, new LoadImageListener() {
                        @Override
                        public void onFailed(int code, String errMsg) {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.onFailed(code, errMsg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.onSuccess(bitmap);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    if (null != callback) {
                        callback.onFailed(-1, "not found net service");
                    }
                    LogUtils.e(TAG, "[send request error] not found net service!");
                }
            }
        });
    }

}
