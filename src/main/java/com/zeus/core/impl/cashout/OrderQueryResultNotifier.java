/*
 * Reports an order lookup where the server call itself failed, mapping its code for the listener
 * on the main thread.
 */
package com.zeus.core.impl.cashout;

import com.zeus.log.api.LogUtils;

class OrderQueryResultNotifier implements Runnable {

    private final OrderQueryCallback callback;
    private final int code;
    private final String msg;

    OrderQueryResultNotifier(OrderQueryCallback callback, int code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        LogUtils.w(CashOutManager.TAG, "[query cash order result failed] code=" + code + ",msg=" + msg);
        if (callback.listener != null) {
            // Server code -2 is reported as order not found under 13005; every other code becomes
            // 13008.
            if (code == -2) {
                callback.listener.onFailed(13005, "query failed,order not found.", callback.orderId);
            } else {
                callback.listener.onFailed(13008, "query failed.", callback.orderId);
            }
        }
    }
}
