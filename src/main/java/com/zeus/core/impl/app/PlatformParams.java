package com.zeus.core.impl.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.zeus.core.impl.utils.FileUtils;
import com.zeus.log.api.LogUtils;

import java.util.Map;

/**
 * The platform's settings: the asset "zeus_platform_params" (key=value: host, entry.&lt;key&gt;=&lt;path&gt;
 * and the ZEUS_* values) with the manifest's application meta-data on top, read once in
 * attachBaseContext. A missing value reads as "", false or 0.
 */
public abstract class PlatformParams {
    private static final String TAG = "com.zeus.core.impl.app.PlatformParams";
    /**
     * Null until init. Until then every getter returns "", false or 0.
     */
    private static Bundle metaData;

    public static void init(Context context) {
        Bundle params = new Bundle();
        // A missing asset gives a null map, which leaves only the meta-data.
        Map<String, String> values = FileUtils.parseAssetsKeyValueConfigFile(context, "zeus_platform_params");
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data wins over the asset for a key set in both.
            if (info.metaData != null) {
                params.putAll(info.metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Without meta-data, the asset's values still apply.
            e.printStackTrace();
        }
        // Assigned only after both sources are merged.
        metaData = params;
        LogUtils.d(TAG, "[platform params] host=" + getHost() + ",appKey=" + getAppKey() + ",channel=" + getChannel());
    }

    public static Bundle getMetaData() {
        return metaData;
    }

    /**
     * Meta-data values come typed (aapt stores "true" as a boolean, digits as an int), so every
     * value is read as text.
     */
    public static String getParam(String key) {
        Object value = metaData != null ? metaData.get(key) : null;
        return value != null ? String.valueOf(value) : "";
    }

    public static boolean isParamOn(String key) {
        // The match ignores case, so "TRUE" counts as on. Values like "1" or "yes" count as off.
        return "true".equalsIgnoreCase(getParam(key));
    }

    public static int getIntParam(String key) {
        // Returns 0 for a missing, empty or non-numeric value, and also for a number outside int
        // range.
        try {
            return Integer.parseInt(getParam(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getHost() {
        return getParam("host");
    }

    /**
     * The server path for an entry key, e.g. "user_login"; "" for an unknown key.
     */
    public static String getEntry(String key) {
        // Example: the key "user_login" reads the parameter "entry.user_login".
        return getParam("entry." + key);
    }

    /**
     * The SDK's own host is used when no host is set (HttpRequests.absoluteUrl); a set host, such
     * as this machine's stand-in server, is not the official one.
     */
    public static boolean isOfficialHost() {
        return TextUtils.isEmpty(getHost());
    }

    public static String getAppKey() {
        return getParam("ZEUS_APP_KEY");
    }

    /**
     * The channel id (the channel's name is ZEUS_CHANNEL).
     */
    public static int getChannel() {
        return getIntParam("ZEUS_CHANNEL_ID");
    }

    public static String getPublishChannel() {
        return getParam("ZEUS_PUBLISH_CHANNEL");
    }

    public static String getPayPlatform() {
        return getParam("ZEUS_PAY_PLATFORM");
    }

    /**
     * 马甲包 (a re-skinned package sold under its own app key and channel).
     */
    public static String getMjbAppKey() {
        return getParam("ZEUS_MJB_APP_KEY");
    }

    public static int getMjbChannelId() {
        return getIntParam("ZEUS_MJB_CHANNEL_ID");
    }

    public static boolean isMjbNewAccount() {
        return isParamOn("ZEUS_MJB_NEW_ACCOUNT");
    }

    public static String getServerPublicKey() {
        return getParam("ZEUS_SERVER_PUBLIC_KEY");
    }

    public static String getDexSha1() {
        return getParam("ZEUS_DEX_SHA1");
    }

    public static boolean isDebug() {
        return isParamOn("ZEUS_DEBUG");
    }

    /**
     * True while no app key is set, i.e. the SDK runs on its defaults.
     */
    public static boolean isDefaultParams() {
        return TextUtils.isEmpty(getAppKey());
    }

    public static boolean isExtraAuthEnabled() {
        return isParamOn("ZEUS_EXTRA_AUTH");
    }

    public static boolean isFreePay() {
        return isParamOn("ZEUS_FREE_PAY");
    }

    public static boolean isTestPrice() {
        return isParamOn("ZEUS_TEST_PRICE");
    }

    /**
     * A game without a licence number (版号) uses none of the server's services.
     */
    public static boolean isNoVersionGame() {
        return isParamOn("ZEUS_NO_VERSION_GAME");
    }
}
