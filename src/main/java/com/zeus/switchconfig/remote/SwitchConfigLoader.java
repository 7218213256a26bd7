/*
 * Fetches the switch configuration from the server and turns its JSON array into a key-to-value
 * map. fetchSwitchConfig builds the request URL and passes the response to SwitchRequestCallback,
 * which parses it with parseSwitchConfig. SwitchCache runs the same parser on stored text, so
 * cached and fresh data are filtered the same way.
 */
package com.zeus.switchconfig.remote;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.proxy.RequestProxy;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.switchconfig.cache.SwitchConfigCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public final class SwitchConfigLoader {

    static final String LOG_TAG = "com.zeus.switchconfig.remote.SwitchConfigLoader";

    /**
     * Expects an array of objects with switch_key and switch_value; entries with an empty key or a
     * value rejected by NumberUtils.isBoolean are dropped. For example,
     * [{"switch_key":"a","switch_value":"true"},{"switch_key":"b","switch_value":"x"}] gives
     * {a=true}. Empty input gives null, but an array with no valid entries gives an empty map,
     * which callers treat as success.
     */
    public static HashMap<String, String> parseSwitchConfig(String jsonStr){
        if(!TextUtils.isEmpty(jsonStr)) {
            JSONArray jsonArray = JSON.parseArray(jsonStr);
            HashMap<String, String> configMap = new HashMap<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String key = jsonObject.getString("switch_key");
                String value = jsonObject.getString("switch_value");
                if(!TextUtils.isEmpty(key) && NumberUtils.isBoolean(value)){
                    configMap.put(key, value);
                }
            }
            return configMap;
        } else {
            return null;
        }
    }

    public static void fetchSwitchConfig(SwitchConfigCallback callback){
        // When isYunbu is false, the callback fails with -1 and no request is sent.
        if(!ZeusSDK.getInstance().isYunbu()){
            if (callback != null) {
                callback.onFailed(-1, "不支持");
            }
            return;
        }
        String url = RequestProxy.getUrlByKey("zeus_load_switch_config");
        if(!TextUtils.isEmpty(url)) {
            try {
                // appKey and channel are URL-encoded; UTF-8 is a charset every Java platform must
                // support, so the catch is not expected to run, and if it did, url would keep the
                // bare base value.
                url = new StringBuilder().append(url)
                        .append("?appKey=").append(URLEncoder.encode(ZeusSDK.getInstance().getAppKey(), "UTF-8"))
                        .append("&channel=").append(URLEncoder.encode(ZeusSDK.getInstance().getChannelName(), "UTF-8")).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RequestProxy.sendGetRequest(url, new SwitchRequestCallback(callback));
        } else {
            // A missing URL key is reported as -1 without sending anything.
            if (callback != null) {
                callback.onFailed(-1, "url is null.");
            }
        }
    }
}
