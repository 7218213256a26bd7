/*
 * Counts failed order checks per Zeus order id in PayOrderDatabase, apart from AnalyticsManager's
 * own retry queue. Posted by PayCheckCallback.onFailed, it inserts a record with the order's
 * product id, name and price and a query count of 1 on the first failure, and adds one on each
 * later failure.
 */
package com.zeus.core.impl.analytics;

import com.zeus.core.impl.paycache2.OrderQueryRecord;
import com.zeus.core.impl.paydb.PayOrderDatabase;

class PayCheckFailTask implements Runnable {

    final PayCheckCallback payCheckCallback;

    PayCheckFailTask(PayCheckCallback payCheckCallback) {
        this.payCheckCallback = payCheckCallback;
    }

    @Override
    public void run() {
        // Nothing is written when the task carries no pay event.
        if (payCheckCallback.payCheckTask.event != null) {
            OrderQueryRecord orderQueryRecord = PayOrderDatabase.getInstance().queryCheckFailedOrderByOrderId(payCheckCallback.zeusOrderId);
            if (orderQueryRecord == null) {
                orderQueryRecord = new OrderQueryRecord();
                orderQueryRecord.setOrderId(payCheckCallback.zeusOrderId);
                orderQueryRecord.setProductId(payCheckCallback.payCheckTask.event.getProductId());
                orderQueryRecord.setProductName(payCheckCallback.payCheckTask.event.getProductName());
                orderQueryRecord.setPrice(payCheckCallback.payCheckTask.event.getPrice());
                orderQueryRecord.setQueryCount(1);
                PayOrderDatabase.getInstance().insertCheckFailedOrder(orderQueryRecord);
            } else {
                orderQueryRecord.setQueryCount(orderQueryRecord.getQueryCount() + 1);
                PayOrderDatabase.getInstance().updateCheckFailedOrder(orderQueryRecord);
            }
        }
    }
}
