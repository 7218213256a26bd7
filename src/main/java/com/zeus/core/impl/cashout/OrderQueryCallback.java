/*
 * Turns the server's reply for one order lookup into a listener call on the main thread. A
 * parsable response with a non-empty cpBizNo and a positive amount becomes a CashOutOrderInfo
 * success. An empty, malformed or invalid response goes to OrderQueryFailedNotifier, and a failed
 * server call goes to OrderQueryResultNotifier with its code.
 */
package com.zeus.core.impl.cashout;

import android.text.TextUtils;

import com.zeus.cash.api.OnQueryCashOutOrderListener;
import com.zeus.cash.api.entity.CashOutOrderInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.log.api.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class OrderQueryCallback implements RequestCallback {

    final OnQueryCashOutOrderListener listener;
    final String orderId;

    OrderQueryCallback(OnQueryCashOutOrderListener listener, String orderId) {
        this.listener = listener;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(String resp) {
        if (!TextUtils.isEmpty(resp)) {
            try {
                JSONObject o = new JSONObject(resp);
                // This local orderId shadows the field, so a success reports the id the server
                // returned while the failure notifiers report the id that was requested.
                String orderId = o.getString("cpBizNo");
                // A missing key throws JSONException and lands in the parse-failure path, the same
                // as a zero or negative amount.
                int cash = o.getInt("amount");
                String date = o.getString("date");
                if (!TextUtils.isEmpty(orderId) && cash > 0) {
                    final CashOutOrderInfo orderInfo = new CashOutOrderInfo();
                    orderInfo.setOrderId(orderId);
                    orderInfo.setCash(cash);
                    orderInfo.setDate(date);
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.d(CashOutManager.TAG, "[query cash order result success] " + String.valueOf(orderInfo));
                            if (listener != null) {
                                listener.onSuccess(orderInfo);
                            }
                        }
                    });
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 解析失败
        ZeusSDK.getInstance().runOnMainThread(new OrderQueryFailedNotifier(this));
    }

    @Override
    public void onFailed(final int code, final String msg) {
        ZeusSDK.getInstance().runOnMainThread(new OrderQueryResultNotifier(this, code, msg));
    }
}
