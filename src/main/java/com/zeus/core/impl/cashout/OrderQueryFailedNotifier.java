/*
 * Reports an order lookup whose response could not be turned into an order, calling the listener
 * on the main thread with 13005 and the requested id.
 */
package com.zeus.core.impl.cashout;

import com.zeus.log.api.LogUtils;

class OrderQueryFailedNotifier implements Runnable {

    private final OrderQueryCallback callback;

    OrderQueryFailedNotifier(OrderQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        LogUtils.w(CashOutManager.TAG, "[query cash order result failed] ");
        if (callback.listener != null) {
            callback.listener.onFailed(13005, "query failed.", callback.orderId);
        }
    }
}
