// Stand-in for Umeng's common SDK configuration (com.umeng.commonsdk.UMConfigure), which is not served from a public
// repository. It keeps the key and init state it is given, with only the members
// UmengAnalyticsService calls.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static boolean inited;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
    }

    public static void init(Context context, String key, String channelName, int type, String secret) {
        appKey = key;
        inited = true;
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
