/*
 * Posted by PayCheckCallback.onSuccess, it deletes the failed-check record that PayCheckFailTask
 * may have stored for the same Zeus order id; with no such record it does nothing.
 */
package com.zeus.core.impl.analytics;

import com.zeus.core.impl.paycache2.OrderQueryRecord;
import com.zeus.core.impl.paydb.PayOrderDatabase;

class PayCheckSuccessTask implements Runnable {

    final PayCheckCallback payCheckCallback;

    PayCheckSuccessTask(PayCheckCallback payCheckCallback) {
        this.payCheckCallback = payCheckCallback;
    }

    @Override
    public void run() {
        OrderQueryRecord orderQueryRecord = PayOrderDatabase.getInstance().queryCheckFailedOrderByOrderId(payCheckCallback.zeusOrderId);
        if (orderQueryRecord != null) {
            PayOrderDatabase.getInstance().deleteCheckFailedOrder(orderQueryRecord);
        }
    }
}
