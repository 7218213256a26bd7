/*
 * Fetches official-site payment orders from the server, reports each one to analytics as a
 * successful payment, and then confirms the reported orders back to the server. The load callback
 * parses the response as a JSON array of order info. Each entry is mapped to a PayEvent and its
 * order ID is collected. After the loop, the collected IDs are sent as one JSON array string.
 * Failures at either server call are only logged.
 */
package com.zeus.core.impl.officialpay;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.entity.OfficialPayOrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 官网支付查询
 */
public abstract class OfficialPayQuery {
    private static final String TAG = "a";

    public static void queryOfficialPayOrders() {
        LogUtils.d(TAG, "queryOrder");
        ServerApi.loadOfficialPayOrderInfo(new RequestCallback() {

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[load official pay order info onFailed] code=" + code + ", msg=" + msg);
            }

            @Override
            public void onSuccess(String data) {
                LogUtils.d(TAG, "[load official pay order info onSuccess] " + data);
                // When the response is empty or parses to no entries, nothing goes to analytics
                // and no confirmation is sent.
                if (!TextUtils.isEmpty(data)) {
                    List<OfficialPayOrderInfo> infoList = JSON.parseArray(data, OfficialPayOrderInfo.class);
                    if (infoList != null && !infoList.isEmpty()) {
                        LogUtils.d(TAG, "[load official pay order info success] " + infoList);
                        List<String> orderIds = new ArrayList<>();
                        for (OfficialPayOrderInfo info : infoList) {
                            LogUtils.d(TAG, "[load official pay order info] " + info);
                            PayEvent event = new PayEvent();
                            event.setPayPlatform("officialpay");
                            event.setPayEvent("channel_pay_success");
                            event.setPayScene("官网支付");
                            event.setProductCategory("官网支付");
                            event.setProductName(info.getProductName());
                            event.setProductId(info.getProductId());
                            // The description combines name and quantity, for example "Gems" and 3
                            // give "Gemsx3". The buy count, however, is fixed at 1.
                            event.setProductDesc(info.getProductName() + "x" + info.getProductNum());
                            event.setPrice(info.getPayAmount());
                            event.setBuyNum(1);
                            event.setZeusOrderId(info.getZeusOrderId());
                            event.setGameOrderId(info.getGameOrderId());
                            event.setChannelOrderId(info.getPlatOrderId());
                            event.setExtraMessage(info.getExtra());
                            // The whole order is serialized into the detail so analytics keeps
                            // every field, not just the mapped ones.
                            event.setDetail(JSON.toJSONString(info));
                            // A missing pay time becomes 0 instead of being unboxed from null.
                            event.setTimestamp(info.getPayTime() != null ? info.getPayTime() : 0);
                            AnalyticsManager.getInstance().onPayEventSuccess(event);
                            orderIds.add(info.getZeusOrderId());
                        }
                        // The confirmation carries every order ID from this batch, for example
                        // ["id1","id2"], in the order they were reported.
                        String orderIdsStr = JSON.toJSONString(orderIds);
                        LogUtils.d(TAG, "[official pay order report success] " + orderIdsStr);
                        ServerApi.reportOfficialPayOrderSuccess(orderIdsStr, new RequestCallback() {

                            @Override
                            public void onFailed(int code, String msg) {
                                LogUtils.w(TAG, "[official pay order report success onFailed] code=" + code + ", msg=" + msg);
                            }

                            @Override
                            public void onSuccess(String data) {
                                LogUtils.d(TAG, "[official pay order report success onSuccess] " + data);
                            }
                        });
                    }
                }
            }
        });
    }
}
