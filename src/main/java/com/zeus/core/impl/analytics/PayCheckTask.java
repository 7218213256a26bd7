/*
 * Runs one server check of a pay event's order, posted by AnalyticsManager.verifyPayEvent. With
 * the network available, it starts a PayOrderResultTask for the event's Zeus order id and product
 * id, with a PayCheckCallback as listener.
 */
package com.zeus.core.impl.analytics;

import android.content.Context;

import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.core.impl.payorder.PayOrderResultTask;
import com.zeus.core.impl.utils.NetworkUtils;

class PayCheckTask implements Runnable {

    final AnalyticsManager analyticsManager;
    final PayEvent event;
    final CheckOrderCallback callback;

    PayCheckTask(AnalyticsManager analyticsManager, PayEvent event, CheckOrderCallback callback) {
        this.analyticsManager = analyticsManager;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public void run() {
        Context context = ZeusSDK.getInstance().getContext();
        boolean connected = NetworkUtils.isNetworkAvailable(context);
        if (connected) {
            String zeusOrderId = event.getZeusOrderId();
            new PayOrderResultTask(zeusOrderId, event.getProductId(), 1, new PayCheckCallback(this, zeusOrderId)).start(false);
        } else {
            // Offline, it reports code -4 with a network-not-connected message straight to the
            // callback, so no PayCheckFailTask record is written.
            if (callback != null) {
                callback.onFailed(-4, "网络未连接");
            }
        }
    }
}
