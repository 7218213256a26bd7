// Stand-in for Umeng's common SDK configuration (com.umeng.commonsdk.UMConfigure), which is not served from a public
// repository. It keeps what it is given (keys, channel, consent, init state), with only the members
// UmengAnalyticsService calls.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static String appKey;
    public static String channel;
    public static String pushSecret;
    public static int deviceType;
    public static boolean preInited;
    public static boolean policyGranted;
    public static boolean inited;
    public static boolean logEnabled;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
        preInited = true;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static void init(Context context, String key, String channelName, int type, String secret) {
        appKey = key;
        channel = channelName;
        deviceType = type;
        pushSecret = secret;
        inited = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
