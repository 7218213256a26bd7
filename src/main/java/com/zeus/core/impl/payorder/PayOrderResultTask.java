/*
 * Polls the payment service for an order's result, retrying on failure up to a capped number of
 * queries, and reports the outcome on the main thread. start checks the order id, can show a
 * loading dialog, resets the count and sends the first query. Each query makes a PayOrderCallback;
 * a failure schedules a RetryTask that calls queryOrder again, and OnSuccessTask or OnFailedTask
 * finally close the dialog and clear the callback. The package-private fields are state shared
 * with those helper classes.
 */
package com.zeus.core.impl.payorder;

import android.app.Activity;
import android.text.TextUtils;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.core.impl.pay.PayManager;
import com.zeus.core.impl.paydialog.PayResultLoadingDialog;
import com.zeus.log.api.LogUtils;

public class PayOrderResultTask {

    private static final String TAG = "com.zeus.core.impl.payorder.PayOrderResultTask";

    private String orderId;
    private String payload;
    int maxQueryCount;
    int queryCount;

    PayResultLoadingDialog loadingDialog;
    CheckOrderCallback callback;

    /**
     * 任务类，循环/重试查询支付结果
     *
     * @param orderId  订单ID
     * @param payload  附加数据
     * @param maxCount 最大 查询次数 (限制在 1 到 10 之间)
     * @param callback 回调
     */
    public PayOrderResultTask(String orderId, String payload, int maxCount, CheckOrderCallback callback) {
        this.orderId = orderId;
        this.payload = payload;
        // Clamps the limit to 1..10: 0 or -5 become 1, 15 becomes 10, and 4 stays 4.
        this.maxQueryCount = maxCount <= 10 ? Math.max(maxCount, 1) : 10;
        this.callback = callback;
    }


    public void start(final boolean showLoading) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An empty or null order id fails at once with code -1, before any dialog is shown
                // or any query is sent.
                if (TextUtils.isEmpty(orderId)) {
                    if (callback != null) {
                        callback.onFailed(-1, "orderId is null");
                    }
                    return;
                }

                Activity activity = ZeusPlatform.getInstance().getActivity();
                // The dialog is shown only on a live activity; without one the query still runs,
                // just with no dialog.
                if (showLoading && activity != null && !activity.isDestroyed()) {
                    loadingDialog = new PayResultLoadingDialog(activity);
                    loadingDialog.show();
                }
                queryCount = 0;
                queryOrder(orderId, payload);
            }
        });
    }


    final void queryOrder(final String orderId, final String payload) {
        // The count goes up before the request is sent, so the callback sees how many queries have
        // been made, including this one.
        queryCount++;
        LogUtils.d(TAG, "[PayOrderResultTask] orderId=" + orderId + ", queryCount=" + queryCount);
        PayManager.getInstance().queryOrderResult(orderId, payload, new PayOrderCallback(this, orderId, payload));
    }

    /**
     * 按已查询次数决定下次重试的等待时间
     *
     * @return 重试时间间隔
     */
    final long getRetryDelay() {
        // The wait grows with the number of queries made: 1 s after the first, 1.5 s after the
        // second or third, 2 s after the fourth to sixth, and 3 s after the seventh to tenth.
        switch (queryCount) {
            case 1:
                return 1000;

            case 2:
            case 3:
                return 1500;

            case 4:
            case 5:
            case 6:
                return 2000;

            case 7:
            case 8:
            case 9:
            case 10:
                return 3000;

            default:
                return 1000;
        }
    }


}
