/*
 * Submits a payment order to the server once the user holds a login token. submitOrder flattens
 * PayInfo and SDK state into a string map, adds a platform-dependent extension and notify URL,
 * signs the map, and posts it as JSON through ServerApi. Local failures, such as a missing token
 * or an empty signature, report code -2 synchronously. A server reply is wrapped in an OrderInfo
 * together with the order id.
 */
package com.zeus.core.impl.order;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.R.SignUtils2;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.pay.PayManager;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.entity.PayInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class OrderSubmitter {
    private static final String TAG = "com.zeus.core.impl.order.OrderSubmitter";

    /**
     * callback may be null, in which case outcomes are only logged.
     */
    public static void submitOrder(final PayInfo payInfo, final Callback callback) {
        if (TextUtils.isEmpty(LoginManager.getToken(ZeusSDK.getInstance().getContext()))) {
            LogUtils.e(TAG, "[向服务器下单失败] token is null");
            if (callback != null) {
                callback.onFailed(-2, "[向服务器下单失败] token is null");
            }
        } else {
            // The id is taken from payInfo rather than generated here, and it is declared final so
            // the async success callback can build OrderInfo with it.
            final String zeusOrderId;
            zeusOrderId = payInfo.getZeusOrderId();
            Map<String, String> params = new HashMap<String, String>();
            params.put("channelID", ZeusSDK.getInstance().getChannelId() + "");
            params.put("orderID", zeusOrderId);
            params.put("devOrderID", payInfo.getPayParams().getOrderId());
            params.put("productID", payInfo.getPayParams().getProductId());
            params.put("productName", payInfo.getPayParams().getProductName());
            params.put("productDesc", payInfo.getPayParams().getProductDesc());
            params.put("money", payInfo.getPayParams().getPrice() + "");
            // For the one pay platform matched here (case-insensitive), extension becomes a JSON
            // string of channel and role fields. Level and server fields are fixed at "1" and the
            // currency at CNY.
            if ("kuaishou".equalsIgnoreCase(PayManager.getInstance().getPayPlatform2())) {
                JSONObject extension = new JSONObject();
                extension.put("channelId", ZeusCache.getInstance().getString("ks_channel_id"));
                extension.put("gameId", ZeusSDK.getInstance().getChannelUserId());
                extension.put("roleId", String.valueOf(ZeusSDK.getInstance().getAppUserId()));
                extension.put("roleName", ZeusSDK.getInstance().getUserName());
                extension.put("roleLevel", "1");
                extension.put("serverId", "1");
                extension.put("serverName", "1");
                extension.put("currencyType", "CNY");
                // Nests the developer payload and the zeusOrderId as one object under
                // developerPayload, so both travel together inside extension.
                JSONObject realDeveloperPayload = new JSONObject();
                realDeveloperPayload.put("developerPayload", payInfo.getPayParams().getDeveloperPayload());
                realDeveloperPayload.put("zeusOrderId", payInfo.getZeusOrderId());
                extension.put("developerPayload", realDeveloperPayload);
                params.put("extension", extension.toJSONString());
                String notifyUrl = ZeusSDK.getInstance().getNotifyUrl();
                if (!notifyUrl.startsWith("https")) {//新增扩展参数的都走https
                    notifyUrl = notifyUrl.replace("http", "https");
                }
                params.put("notifyUrl", notifyUrl.replace("://z.", "://pi."));
            } else {
                // Other platforms send the developer payload as extension and the notify URL
                // unchanged.
                params.put("extension", payInfo.getPayParams().getDeveloperPayload());
                params.put("notifyUrl", ZeusSDK.getInstance().getNotifyUrl());
            }
            // signType is added before signing, so it is part of the signed parameters.
            params.put("signType", "md5");
            String sign = SignUtils2.sign(params);
            if (!TextUtils.isEmpty(sign)) {
                // The signature is sent lowercased. A null or empty signature aborts the order
                // before any request is made.
                sign = sign.toLowerCase();
                LogUtils.d(TAG, "[order to server sign params] " + sign);
                params.put("sign", sign);
                // The whole map, sign included, is serialized into one JSON object string as the
                // request body.
                JSONObject jsonObject = (JSONObject) JSON.toJSON(params);
                String requestParams = jsonObject.toString();
                LogUtils.d(TAG, "[order to server params] " + requestParams);
                ServerApi.submitOrderToServer(requestParams, new RequestCallback() {
                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        String log = "[向服务器下单失败] code=" + errorCode + ",msg=" + errorMessage;
                        LogUtils.w(TAG, log);
                        if (callback != null) {
                            callback.onFailed(errorCode, errorMessage);
                        }
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The response body is kept unchanged as the order's extension.
                        OrderInfo orderInfo = new OrderInfo(zeusOrderId, result);
                        LogUtils.d(TAG, "[order to server success] " + orderInfo);
                        if (callback != null) {
                            callback.onSuccess(orderInfo);
                        }
                    }
                });
            } else {
                LogUtils.e(TAG, "[向服务器下单失败] sign is null");
                if (callback != null) {
                    callback.onFailed(-2, "[向服务器下单失败] sign is null");
                }
            }
        }
    }
}
