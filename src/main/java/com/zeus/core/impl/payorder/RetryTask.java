/*
 * When the retry delay has passed, sends the next query for the same task, order id and payload.
 */
package com.zeus.core.impl.payorder;

class RetryTask implements Runnable {

    final PayOrderCallback payCallback;

    RetryTask(PayOrderCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void run() {
        payCallback.task.queryOrder(payCallback.orderId, payCallback.payload);
    }
}
