/*
 * Receives cash-out broadcasts and forwards them to one listener set through setListener. Only
 * intents with the action cash_out_callback_action are handled. For those, the event_type extra
 * picks the success, request-start or failure callback. Each branch passes on the parceled item
 * info and the order id read from the intent.
 */
package com.zeus.core.impl.cashout4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zeus.cash.api.OnCashOutStateListener;
import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.log.api.LogUtils;

public final class CashOutReceiver extends BroadcastReceiver {

    private static final String logTag = "com.zeus.core.impl.cashout4.CashOutReceiver";

    /**
     * Holds at most one listener, and a later setListener call replaces it; while it is null,
     * every event is still logged but then dropped.
     */
    private OnCashOutStateListener listener;

    public void setListener(OnCashOutStateListener listener) {
        this.listener = listener;
    }

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String eventType = intent.getStringExtra("event_type");

        // Any other action is ignored without any logging.
        if ("cash_out_callback_action".equals(action)) {
            CashOutItemInfo info = intent.getParcelableExtra("extra_cash_out_info");
            String orderId = intent.getStringExtra("extra_cash_out_order_id");
            LogUtils.d(logTag, "[cash out onReceive event] " + eventType);
            LogUtils.d(logTag, "[cash out onReceive info] " + info);
            LogUtils.d(logTag, "[cash out onReceive order] " + orderId);
            // An event_type other than the three checked below is logged and then ignored.
            if ("cash_out_success".equals(eventType)) {
                if (listener != null) {
                    listener.onCashOutSuccess(info, orderId);
                }
            } else if ("cash_out_request_start".equals(eventType)) {
                if (listener != null) {
                    listener.onCashOutRequestStart(info, orderId);
                }
            } else if ("cash_out_failed".equals(eventType)) {
                // When the extra_code extra is absent, the failure is reported with code -1.
                int errorCode = intent.getIntExtra("extra_code", -1);
                String errorMsg = intent.getStringExtra("extra_msg");
                LogUtils.d(logTag, "[cash out onReceive code] " + errorCode);
                LogUtils.d(logTag, "[cash out onReceive msg] " + errorMsg);
                if (listener != null) {
                    listener.onCashOutFailed(errorCode, errorMsg, info, orderId);
                }
            }
        }
    }
}
