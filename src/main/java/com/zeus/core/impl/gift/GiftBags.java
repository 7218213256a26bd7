/*
 * Fetches a player's gift bags from the server, merges them with gift counts cached locally under
 * the key user_gift_bag_list, and lets callers remove gifts from that cache. requestGiftBagList
 * checks its arguments, the channel name and the login state, then calls
 * ServerApi.loadGiftBagList. On a usable reply it sums server and cached counts per gift id, saves
 * the merged list back to the cache, passes it to the listener, and confirms receipt using the
 * reply's magicNum. When the reply is unusable or the request fails, the cached list alone is
 * reported if it is non-empty. removeGiftBags deletes entries from the same cache by gift id.
 */
package com.zeus.core.impl.gift;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.log.api.LogUtils;
import com.zeus.user.api.gift.OnGiftBagListener;
import com.zeus.user.api.gift.entity.GiftBagInfo;
import com.zeus.user.api.gift.entity.GiftBagResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract and made up of static methods only, so it is used without creating instances.
 */
public abstract class GiftBags {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "com.zeus.core.impl.gift.GiftBags";

    /**
     * 获取礼包列表
     */
    public static void requestGiftBagList(String roleId,String serverId,final OnGiftBagListener listener){
        // Argument checks report code -1 and return before any network call or channel check.
        if (TextUtils.isEmpty(roleId)) {
            if (listener != null){
                listener.onFailed(-1,"roleId is null.");
            }
            return;
        }

        if (TextUtils.isEmpty(serverId)) {
            if (listener != null){
                listener.onFailed(-1,"serverId is null.");
            }
            return;
        }

        String channelName = ZeusSDK.getInstance().getChannelName();
        // Only these three exact channel names are served. Any other channel fails with -1 without
        // contacting the server.
        if ("oppo".equals(channelName) || "opposerving".equals(channelName) || "oppoapp".equals(channelName)) {
            // Both an authorised session and a non-empty channel user id are required. If either
            // is missing, the listener gets the same -1 not-login failure.
            if (LoginManager.isAuth()) {
                String channelUserId = LoginManager.getChannelUserId();
                if (!TextUtils.isEmpty(channelUserId)){
                    ServerApi.loadGiftBagList(channelUserId, roleId, serverId, new RequestCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            LogUtils.d(TAG, "[request gift bag list success] " + msg);
                            // fastjson parses the body. The reply counts as usable only when it
                            // has a non-empty magicNum and at least one gift; anything else falls
                            // to the cache-only branch.
                            GiftBagResponse resp = JSON.parseObject(msg, GiftBagResponse.class);
                            if (resp != null && !TextUtils.isEmpty(resp.getMagicNum()) && resp.getGifts() != null && resp.getGifts().size() > 0) {
                                final String magicNum = resp.getMagicNum();
                                List<GiftBagInfo> gifts = resp.getGifts();
                                final List<GiftBagInfo> result = new ArrayList<GiftBagInfo>();
                                String userGiftBagListString = ZeusCache.getInstance().getString("user_gift_bag_list");
                                if (!TextUtils.isEmpty(userGiftBagListString)){
                                    List<GiftBagInfo> userGiftBagList = JSON.parseArray(userGiftBagListString, GiftBagInfo.class);
                                    if (userGiftBagList != null && userGiftBagList.size() > 0) {
                                        // Each server gift becomes a new entry whose count is its
                                        // server count plus every cached count with the same gift
                                        // id. For example, server A:2 with a cached A:3 gives A:5.
                                        for (GiftBagInfo gift : gifts) {
                                            GiftBagInfo info = new GiftBagInfo();
                                            info.setGiftId(gift.getGiftId());
                                            int totalNum = gift.getCount();
                                            for (GiftBagInfo giftBagInfo : userGiftBagList) {
                                                if (gift.getGiftId().equals(giftBagInfo.getGiftId())) {
                                                    totalNum += giftBagInfo.getCount();
                                                }
                                            }
                                            info.setCount(totalNum);
                                            result.add(info);
                                        }
                                        // Cached entries are then appended as copies whenever
                                        // result.contains finds no equal entry. This relies on how
                                        // GiftBagInfo defines equality.
                                        for (GiftBagInfo giftBagInfo : userGiftBagList) {
                                            if (!result.contains(giftBagInfo)) {
                                                GiftBagInfo info = new GiftBagInfo();
                                                info.setGiftId(giftBagInfo.getGiftId());
                                                info.setCount(giftBagInfo.getCount());
                                                result.add(info);
                                            }
                                        }
                                    }else{
                                        // A cache that parses to nothing is treated like no cache,
                                        // so the server gifts are reported as returned.
                                        result.addAll(gifts);
                                    }
                                }else{
                                    result.addAll(gifts);
                                }
                                //保存用户最新礼包
                                ZeusCache.getInstance().saveString("user_gift_bag_list",JSON.toJSONString(result));
                                // The listener receives the merged list only after it has been
                                // written to the cache, and confirmation is sent only after the
                                // listener call.
                                if (listener != null) {
                                    listener.onSuccess(result);
                                }

                                //确认礼包
                                ServerApi.confirmGiftBag(magicNum, new RequestCallback() {
                                    @Override
                                    public void onSuccess(String msg) {
                                        // The confirmation outcome is only logged. The cached list
                                        // and the result already given to the listener stand
                                        // either way.
                                        LogUtils.d(TAG, "[giftBagConfirm success] " + msg);
                                    }

                                    @Override
                                    public void onFailed(int errorCode, String msg) {
                                        LogUtils.d(TAG, "[giftBagConfirm failed] code=" + errorCode + ",msg=" + msg);
                                    }
                                });
                            } else {
                                // Unusable reply: the cached gifts are reported alone, each copied
                                // into a fresh GiftBagInfo holding only the gift id and count.
                                List<GiftBagInfo> giftBagList = new ArrayList<GiftBagInfo>();
                                String userGiftBagListString = ZeusCache.getInstance().getString("user_gift_bag_list");
                                if (!TextUtils.isEmpty(userGiftBagListString)){
                                    List<GiftBagInfo> userGiftBagList = JSON.parseArray(userGiftBagListString, GiftBagInfo.class);
                                    if (userGiftBagList != null && userGiftBagList.size() > 0) {
                                        for (GiftBagInfo giftBagInfo : userGiftBagList) {
                                            if (!giftBagList.contains(giftBagInfo)) {
                                                GiftBagInfo info = new GiftBagInfo();
                                                info.setGiftId(giftBagInfo.getGiftId());
                                                info.setCount(giftBagInfo.getCount());
                                                giftBagList.add(info);
                                            }
                                        }
                                        // Only a non-empty cached list counts as success.
                                        // Otherwise the -2 failure below is sent.
                                        if (giftBagList.size() > 0){
                                            if (listener != null) {
                                                listener.onSuccess(giftBagList);
                                            }
                                            return;
                                        }
                                    }
                                }
                                if (listener != null) {
                                    listener.onFailed(-2, "[request gift bag list failed] list is null.");
                                }
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String msg) {
                            // A request failure takes the same cache fallback as an unusable
                            // reply, but the -2 message carries the server's msg.
                            LogUtils.w(TAG, "[request gift bag list failed] code=" + errorCode + ",msg=" + msg);
                            List<GiftBagInfo> giftBagList = new ArrayList<GiftBagInfo>();
                            String userGiftBagListString = ZeusCache.getInstance().getString("user_gift_bag_list");
                            if (!TextUtils.isEmpty(userGiftBagListString)){
                                List<GiftBagInfo> userGiftBagList = JSON.parseArray(userGiftBagListString, GiftBagInfo.class);
                                if (userGiftBagList != null && userGiftBagList.size() > 0) {
                                    for (GiftBagInfo giftBagInfo : userGiftBagList) {
                                        if (!giftBagList.contains(giftBagInfo)) {
                                            GiftBagInfo info = new GiftBagInfo();
                                            info.setGiftId(giftBagInfo.getGiftId());
                                            info.setCount(giftBagInfo.getCount());
                                            giftBagList.add(info);
                                        }
                                    }
                                    if (giftBagList.size() > 0){
                                        if (listener != null) {
                                            listener.onSuccess(giftBagList);
                                        }
                                        return;
                                    }
                                }
                            }

                            if (listener != null) {
                                listener.onFailed(-2, "[request gift bag list failed] msg=" + msg);
                            }
                        }
                    });
                }else {
                    // Reached when the session is authorised but no channel user id is available.
                    LogUtils.e(TAG, "[request gift bag list failed] is not login");
                    if (listener != null){
                        listener.onFailed(-1,"[request gift bag list failed] is not login");
                    }
                }
            }else {
                // Reached when LoginManager reports no authorised session.
                LogUtils.e(TAG, "[request gift bag list failed] is not login");
                if (listener != null){
                    listener.onFailed(-1,"[request gift bag list failed] is not login");
                }
            }
        } else {
            if (listener != null){
                listener.onFailed(-1,"channel don't support.");
            }
        }
    }

    /**
     * 删除礼包
     * @param giftBags 要从缓存中删除的礼包
     */
    public static void removeGiftBags(final List giftBags){
        // A null or empty list is logged and ignored, leaving the cache untouched.
        if (giftBags == null || giftBags.size() <= 0) {
            LogUtils.w(TAG,"[giftBagSuccess] params error");
            return;
        }
        // The read-modify-write of the cached list runs in a Runnable handed to ZeusSDK.post
        // rather than directly in the caller.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String userGiftBagListString = ZeusCache.getInstance().getString("user_gift_bag_list");
                if (!TextUtils.isEmpty(userGiftBagListString)) {
                    List<GiftBagInfo> userGiftBagList = JSON.parseArray(userGiftBagListString, GiftBagInfo.class);
                    if (userGiftBagList != null) {
                        // The iterator's own remove lets entries be dropped while the cached list
                        // is being walked. A cached entry is removed when any given gift has the
                        // same gift id, so every cached entry for that id goes.
                        for (Iterator<GiftBagInfo> iterator = userGiftBagList.iterator(); iterator.hasNext(); ) {
                            GiftBagInfo giftBagInfo = iterator.next();
                            for (GiftBagInfo info : (List<GiftBagInfo>) giftBags) {
                                if (giftBagInfo.getGiftId().equals(info.getGiftId())) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                        // If the list ends up empty, the key is deleted instead of storing an
                        // empty JSON array, so later reads in requestGiftBagList find no cached
                        // list.
                        if (userGiftBagList.size() > 0){
                            ZeusCache.getInstance().saveString("user_gift_bag_list", JSON.toJSONString(userGiftBagList));
                        }else{
                            ZeusCache.getInstance().delete("user_gift_bag_list");
                        }
                    }
                }
            }
        });
    }
}
