/*
 * Receives the outcome of one order query and moves it onto the main thread. A failure is logged
 * as an analytics event. It is then either retried after the task's delay or, once the query limit
 * is reached, reported as final. A success is reported at once with no more queries.
 */
package com.zeus.core.impl.payorder;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.pay.impl.ifc.entity.CheckOrderResult;

class PayOrderCallback implements CheckOrderCallback {

    final PayOrderResultTask task;
    final String orderId;
    final String payload;

    PayOrderCallback(PayOrderResultTask task, String orderId, String payload) {
        this.task = task;
        this.orderId = orderId;
        this.payload = payload;
    }

    /**
     * 查询调用失败
     *
     * @param code    错误码
     * @param message 错误消息
     */
    @Override
    public void onFailed(int code, String message) {
        AnalyticsManager.getInstance()
                .onExtraEvent("check_order_failed", orderId, "iap", "code=[" + code + "]," + "msg=[" + message + "]");
        // queryOrder has already counted this query. With maxQueryCount 3 the third failure is
        // therefore final, giving three queries and two retries.
        if (task.queryCount >= task.maxQueryCount) {
            // 已经到最大次数了, 直接失败
            ZeusSDK.getInstance().runOnMainThread(new OnFailedTask(this, code, message));
        } else { // 重试查询
            ZeusSDK.getInstance().runOnMainThread(new RetryTask(this), task.getRetryDelay());
        }
    }

    /**
     * 查询调用成功
     *
     * @param result 查询结果
     */
    @Override
    public void onSuccess(CheckOrderResult result) {
        ZeusSDK.getInstance().runOnMainThread(new OnSuccessTask(this, result));
    }


}
