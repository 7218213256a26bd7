/*
 * Downloads two kinds of remote configuration over HTTP GET and hands each to the caller's
 * callback before persisting it through ConfigCache: a key-value map and a list of conditional
 * ConfigInfo entries. Both methods run only when ZeusSDK reports isYunbu. Each looks up a base URL
 * by key through RequestProxy and reads a stored etag from ZeusCache. It then appends appKey,
 * channel and etag as query parameters and sends the request through RemoteConfigHttp. The
 * condition response is decrypted before parsing, while the key-value response is parsed as plain
 * JSON; callbacks may be null and are checked before every call.
 */
package com.zeus.remoteconfig.fetch;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.KeyType;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.proxy.RequestProxy;
import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.cache.ConditionCallback;
import com.zeus.remoteconfig.cache.ConfigCache;
import com.zeus.remoteconfig.cache.KeyValueCallback;
import com.zeus.remoteconfig.core.entity.ConfigInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Holds only static methods; being abstract, it cannot be instantiated directly.
 */
public abstract class RemoteConfigFetcher {

    private static final String LOG_TAG = "com.zeus.remoteconfig.fetch.RemoteConfigFetcher";

    public static void fetchKeyValue(final KeyValueCallback keyValueCallback){
        if(ZeusSDK.getInstance().isYunbu()){
            LogUtils.d(LOG_TAG, "[fetch remote config key-value] ");
            String url = RequestProxy.getUrlByKey("load_remote_config_final_params");
            if(!TextUtils.isEmpty(url)) {
                // The etag lookup key is the URL's hashCode rendered as a decimal string, e.g. a
                // hash of 12345 is looked up as "12345"; a missing value becomes an empty string,
                // so the query then ends in "&etag=".
                String etag = ZeusCache.getInstance().getString(String.valueOf(url.hashCode()));
                etag = TextUtils.isEmpty(etag) ? "" : etag;
                // Produces base?appKey=<key>&channel=<channel>&etag=<etag>; the base URL must
                // carry no query string of its own, because "?" is appended unconditionally.
                String urlWithParams = new StringBuilder().append(url)
                        .append("?appKey=").append(ZeusSDK.getInstance().getAppKey())
                        .append("&channel=").append(ZeusSDK.getInstance().getChannelName())
                        .append("&etag=").append(etag).toString();
                RemoteConfigHttp.sendGet(urlWithParams, new HashMap(), new RequestCallback() {
                    @Override
                    public void onSuccess(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            LogUtils.d(LOG_TAG, "[fetch remote config key-value success] " + data);
                            try {
                                // The whole body must be a JSON object; a body that cannot be
                                // parsed this way throws and is handled by the catch below.
                                HashMap<String, String> map = JSON.parseObject(data, HashMap.class);
                                if (map != null) {
                                    if(keyValueCallback != null){
                                        // The callback runs before the raw text is saved, so the
                                        // caller already has the new map even if saving throws.
                                        keyValueCallback.onSuccess(map);
                                    }
                                    ConfigCache.saveKeyValueConfig(data);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if(keyValueCallback != null){
                            keyValueCallback.onFailed(code, msg);
                        }
                    }
                });
            }
        }
    }

    public static void fetchCondition(final ConditionCallback conditionCallback){
        if(ZeusSDK.getInstance().isYunbu()){
            LogUtils.d(LOG_TAG, "[fetch remote config condition] ");
            String url = RequestProxy.getUrlByKey("load_remote_config_condition_params");
            if(!TextUtils.isEmpty(url)) {
                String etag = ZeusCache.getInstance().getString(String.valueOf(url.hashCode()));
                etag = TextUtils.isEmpty(etag) ? "" : etag;
                String urlWithParams = new StringBuilder().append(url)
                        .append("?appKey=").append(ZeusSDK.getInstance().getAppKey())
                        .append("&channel=").append(ZeusSDK.getInstance().getChannelName())
                        .append("&etag=").append(etag).toString();
                RemoteConfigHttp.sendGet(urlWithParams, new HashMap(), new RequestCallback() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(LOG_TAG, "[fetch remote config condition success] data = " + data);
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                // Condition data arrives encrypted; it is decrypted with
                                // KeyType.TYPE_A and the plain text is then parsed as a JSON array
                                // of ConfigInfo.
                                String dataString = ZeusSDK.getInstance().decryption(data, KeyType.TYPE_A);
                                LogUtils.d(LOG_TAG, "[fetch remote config condition success] " + dataString);
                                List<ConfigInfo> configInfoList = JSON.parseArray(dataString, ConfigInfo.class);
                                if (configInfoList != null) {
                                    if(conditionCallback != null){
                                        conditionCallback.onSuccess(configInfoList);
                                    }
                                    // The cached copy is the raw encrypted response, not the
                                    // decrypted dataString.
                                    ConfigCache.saveConditionConfig(data);
                                }
                            } catch (Exception e) {
                                // Decryption failures and JSON parse failures both end here and
                                // are reported to the caller as code -1.
                                e.printStackTrace();
                                if(conditionCallback != null) {
                                    conditionCallback.onFailed(-1, "parse json error");
                                }
                            }
                        } else {
                            // An empty body is reported as code -1 rather than as an empty list.
                            if(conditionCallback != null) {
                                conditionCallback.onFailed(-1, "data is null");
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Transport failures are forwarded with the request layer's own code and
                        // message.
                        if(conditionCallback != null){
                            conditionCallback.onFailed(code, msg);
                        }
                    }
                });
            } else {
                // A missing condition URL is reported to the callback as code -1, so the caller
                // always hears back when isYunbu holds.
                if(conditionCallback != null){
                    conditionCallback.onFailed(-1, "url is null");
                }
            }
        }
    }
}
