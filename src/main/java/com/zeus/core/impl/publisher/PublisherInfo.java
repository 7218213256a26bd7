/*
 * Holds terms-of-service, privacy-policy and publisher-name strings in static fields, filled
 * either from a server request or from an encrypted assets file and read through the getters. Both
 * loaders parse the same three JSON keys and overwrite all three fields, so whichever finishes
 * last decides the values, and a key that is absent sets its field to null. The getters return
 * null until a loader has succeeded.
 */
package com.zeus.core.impl.publisher;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.utils.FileUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

public abstract class PublisherInfo {
    private static final String TAG = "com.zeus.core.impl.publisher.PublisherInfo";
    private static String termsOfService;
    private static String privacyPolicy;
    private static String publisherName;
    /**
     * Set on the first successful response, even when the body is empty or fails to parse, and
     * from then on loadExtraParams makes no further requests. A failed request leaves it false, so
     * a later call tries again.
     */
    private static boolean loaded;

    public static String getTermsOfService() {
        return termsOfService;
    }

    public static void loadExtraParams(Context context) {
        // No request is made when the game name equals "bubble" in any letter case, when there is
        // no network connection, or once loaded is set.
        if (!"bubble".equalsIgnoreCase(ZeusSDK.getInstance().getGameName()) && NetworkUtils.isNetworkConnected(context) && !loaded) {
            LogUtils.d(TAG, "[load publisher extra params] ");
            ServerApi.loadPublisherExtraParams(new RequestCallback() {
                public void onFailed(int i, String str) {
                    LogUtils.w(PublisherInfo.TAG, "[load publisher extra params failed] code=" + i + ",msg=" + str);
                }

                public void onSuccess(String str) {
                    LogUtils.d(PublisherInfo.TAG, "[load publisher extra params success] " + str);
                    PublisherInfo.loaded = true;
                    try {
                        if (!TextUtils.isEmpty(str)) {
                            JSONObject parseObject = JSON.parseObject(str);
                            PublisherInfo.termsOfService = parseObject.getString("termsOfService");
                            PublisherInfo.privacyPolicy = parseObject.getString("privacyPolicy");
                            PublisherInfo.publisherName = parseObject.getString("publisherName");
                        }
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });
        }
    }

    public static String getPublisherName() {
        return publisherName;
    }

    /**
     * Hands the read to ZeusSDK.post and returns. An empty result leaves the fields as they were,
     * and a parse error is printed and also leaves them unchanged.
     */
    public static void readExtraConfig(final Context context) {
        ZeusSDK.getInstance().post(new Runnable() {
            public void run() {
                try {
                    String readAssetsEncryptionFile = FileUtils.readAssetsEncryptionFile(context, "zeus_publisher_extra_config");
                    LogUtils.d(PublisherInfo.TAG, "[read publisher extra config] " + readAssetsEncryptionFile);
                    if (!TextUtils.isEmpty(readAssetsEncryptionFile)) {
                        JSONObject parseObject = JSON.parseObject(readAssetsEncryptionFile);
                        PublisherInfo.termsOfService = parseObject.getString("termsOfService");
                        PublisherInfo.privacyPolicy = parseObject.getString("privacyPolicy");
                        PublisherInfo.publisherName = parseObject.getString("publisherName");
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        });
    }

    public static String getPrivacyPolicy() {
        return privacyPolicy;
    }
}
