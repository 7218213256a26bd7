/*
 * Keeps the user's source, source id, running paid total and portrait, mostly in ZeusCache.
 * Payments add to a stored total that is only ever raised. loadUserPortrait fetches the portrait
 * from the server, keeps it in a static field and also writes it encrypted to the cache.
 * getUserListType reloads that cached copy when the field is empty and derives the whitelist,
 * blacklist or normal type from it. The list type stays NORMAL until a portrait has been read.
 */
package com.zeus.core.impl.user;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;

/**
 * 用户来源、付费金额与用户画像管理
 */
public abstract class UserSourceManager {
    private static final String TAG = "com.zeus.core.impl.user.UserSourceManager";
    private static UserListType userListType = UserListType.NORMAL;
    private static UserPortraitInfo userPortrait;

    /**
     * Amounts are in hundredths of what IndulgenceManager records, so 650 is recorded as 6.5. With
     * a stored total of 1000, that payment saves 1650. Non-positive amounts are ignored.
     */
    public static void addPayment(int amount) {
        if (amount > 0) {
            IndulgenceManager.recordPayAmount((float) amount / 100f);
            savePayAmount(amount + getPayAmount());
        }
    }

    public static UserListType getUserListType() {
        if (null == userPortrait) {
            // While the field is null this read is repeated on every call, so a missing or
            // unparsable cached value is retried next time.
            String str = ZeusCache.getInstance().getStringEncryption("core_user_portrait_info");
            if (!TextUtils.isEmpty(str)) {
                userPortrait = UserPortraitInfo
                        .fromJson(JSON.parseObject(str));
            }
        }
        if (null != userPortrait) {
            // White wins over suspect: a portrait with both set to true gives WHITELIST.
            userListType = userPortrait.getWhite() ?
                    UserListType.WHITELIST :
                    (userPortrait.getSuspect() ? UserListType.BLACKLIST : UserListType.NORMAL);
        }

        return userListType;
    }

    public static int getUserSource() {
        String str = ZeusCache.getInstance().getString("analytics_user_source");
        if (TextUtils.isEmpty(str)) {
            str = "1";
        }
        // Source 1 is the default for a missing or non-numeric value. saveUserSourceId writes 2.
        return NumberUtils.isNumber(str) ? Integer.parseInt(str) : 1;
    }

    public static String getUserSourceId() {
        return ZeusCache.getInstance().getString("analytics_user_source_id");
    }

    public static void loadUserPortrait() {
        Context context = ZeusSDK.getInstance().getContext();
        // Without a context or network the request is skipped, and any earlier portrait and list
        // type stay in place.
        if (null != context && NetworkUtils.isNetworkAvailable(context)) {
            ServerApi.loadUserPortrait(new Callback<JSONObject>() {
                @Override
                public void onFailed(int code, String msg) {
                    LogUtils.w(TAG, "[load user portrait failed] code=" + code + ",msg=" + msg);
                }

                @Override
                public void onSuccess(JSONObject result) {
                    UserPortraitInfo info = UserPortraitInfo.fromJson(result);
                    if (null != info) {
                        LogUtils.d(TAG, "[load user portrait info success] " + info);
                        userPortrait = info;
                        userListType = userPortrait.getWhite() ?
                                UserListType.WHITELIST :
                                (userPortrait.getSuspect() ? UserListType.BLACKLIST : UserListType.NORMAL);
                        LogUtils.d(TAG, "[user list] " + userListType.getLabel());
                        // This is the key getUserListType reads, so the portrait stays available
                        // from the cache when the field is empty.
                        ZeusCache.getInstance().saveStringEncryption("core_user_portrait_info", info.toJsonString());
                    }
                }
            });
        }
    }

    public static void saveUserSource(int userSource) {
        // Zero is treated as no source and leaves the stored value unchanged.
        if (0 != userSource) {
            ZeusCache.getInstance().saveString("analytics_user_source",
                    String.valueOf(userSource));
        }
    }

    public static void savePayAmount(int amount) {
        if (amount > 0) {
            int cacheAmount = getPayAmount();
            // Keeps the stored total from going down, so saving 800 over a stored 1000 is ignored.
            // A sum that overflows int turns negative and is dropped by the check above.
            if (amount > cacheAmount) {
                ZeusCache.getInstance().saveInt("core_pay_amount", amount);
            }
        }
    }

    public static int getPayAmount() {
        return ZeusCache.getInstance().getInt("core_pay_amount");
    }

    public static void saveUserSourceId(String userSourceId) {
        if (!TextUtils.isEmpty(userSourceId)) {
            LogUtils.d(TAG, "[saveUserSourceId] " + userSourceId);
            // Every non-empty id marks the source as 2, but only the first id is stored. Later ids
            // do not overwrite it.
            saveUserSource(2);
            String id = ZeusCache.getInstance().getString("analytics_user_source_id");
            LogUtils.d(TAG, "[cache UserSourceId] " + id);
            if (TextUtils.isEmpty(id)) {
                ZeusCache.getInstance().saveString("analytics_user_source_id", userSourceId);
            }
        }
    }
}
