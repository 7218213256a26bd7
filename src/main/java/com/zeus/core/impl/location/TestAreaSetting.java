/*
 * Keeps one process-wide city code in a static field. getCityCode fills it lazily, first from the
 * cached location record and then from a separately cached code string. setCityCode or a server
 * reply through refreshCityCode can also set it. The server reply is also saved to ZeusCache under
 * the key that getCityCode reads as its fallback, so a later process start finds it.
 */
package com.zeus.core.impl.location;

import android.text.TextUtils;

import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;

public abstract class TestAreaSetting {

    private static final String TAG = "com.zeus.core.impl.location.TestAreaSetting";

    private static String cityCode;
    private static LocationInfo locationInfo;

    /**
     * The caches are read only while the field is empty. Once a non-empty value is found it stays,
     * so later cache changes are not seen unless setCityCode or a server reply replaces it.
     */
    public static String getCityCode() {
        if (TextUtils.isEmpty(cityCode)) {
            LocationInfo info = loadCachedLocation();
            // This local shadows the static field; the return below reads the static, which is
            // assigned only when a non-empty code was found.
            String cityCode = null;
            if (info != null) {
                cityCode = info.getCode();
            }

            if (TextUtils.isEmpty(cityCode)) {
                // Fallback for when there is no cached location JSON or its record carries no
                // code.
                cityCode = ZeusCache.getInstance().getString("core_location_city_code");
            }

            if (!TextUtils.isEmpty(cityCode)) {
                TestAreaSetting.cityCode = cityCode;
            }
        }

        return cityCode;
    }

    /**
     * The reply is stored as-is, without the length and numeric checks of setCityCode. A failure
     * leaves both the field and the cache unchanged.
     */
    private static void requestCityCode() {
        ServerApi.getCityCode(new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(TAG, "[get city code success] " + result);
                ZeusCache.getInstance().saveString("core_location_city_code", result);
                cityCode = result;
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
    }

    /**
     * A parse that yields null leaves the field null, so the next call reads and parses the cache
     * again.
     */
    private static LocationInfo loadCachedLocation() {
        if (locationInfo == null) {
            String cachedInfo = ZeusCache.getInstance().getString("core_location_info");
            if (!TextUtils.isEmpty(cachedInfo)) {
                locationInfo = LocationInfo.parse(cachedInfo);
            }
        }

        return locationInfo;
    }

    /**
     * The result arrives asynchronously, so a getCityCode call made right after may still return
     * the older value.
     */
    public static void refreshCityCode() {
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            return;
        }
        requestCityCode();
    }

    /**
     * Keeps only non-empty values of at least 4 characters that NumberUtils accepts; "110" is
     * ignored and the previous value stays. This path does not write the cache.
     */
    public static void setCityCode(String cityCode) {
        LogUtils.d(TAG, "[current city code] " + cityCode);
        if (!TextUtils.isEmpty(cityCode)) {
            if (cityCode.length() >= 4 && NumberUtils.isNumber(cityCode)) {
                TestAreaSetting.cityCode = cityCode;
            }
        }
    }
}
