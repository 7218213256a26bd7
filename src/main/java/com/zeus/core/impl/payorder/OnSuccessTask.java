/*
 * Runs on the main thread to end an order query with its result. It dismisses and drops the task's
 * loading dialog, then hands the result to the task's callback once.
 */
package com.zeus.core.impl.payorder;

import com.zeus.pay.impl.ifc.entity.CheckOrderResult;

class OnSuccessTask implements Runnable {

    final PayOrderCallback payCallback;
    final CheckOrderResult result;

    OnSuccessTask(PayOrderCallback payCallback, CheckOrderResult result) {
        this.payCallback = payCallback;
        this.result = result;
    }

    @Override
    public void run() {
        if (payCallback.task.loadingDialog != null) {
            payCallback.task.loadingDialog.dismiss();
            payCallback.task.loadingDialog.cancel();
            payCallback.task.loadingDialog = null;
        }
        if (payCallback.task.callback != null) {
            payCallback.task.callback.onSuccess(result);
            // After the callback is cleared, any later success or failure task for the same task
            // finds null and delivers nothing further.
            payCallback.task.callback = null;
        }
    }
}
