/*
 * Runs on the main thread to end an order query in failure. It closes the task's loading dialog,
 * reports the code and message to the task's callback, and clears both fields.
 */
package com.zeus.core.impl.payorder;

class OnFailedTask implements Runnable {

    final PayOrderCallback payCallback;
    final int code;
    final String message;

    OnFailedTask(PayOrderCallback payCallback, int code, String message) {
        this.payCallback = payCallback;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        if (payCallback.task.loadingDialog != null) {
            payCallback.task.loadingDialog.dismiss();
            payCallback.task.loadingDialog.cancel();
            payCallback.task.loadingDialog = null;
        }
        if (payCallback.task.callback != null) {
            payCallback.task.callback.onFailed(code, message);
            // Clearing the callback means any later success or failure task for this query finds
            // null and reports nothing.
            payCallback.task.callback = null;
        }
    }
}
