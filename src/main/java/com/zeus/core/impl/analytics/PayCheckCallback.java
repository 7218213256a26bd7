/*
 * Receives the result of one order check that PayCheckTask starts for a Zeus order id. Success
 * posts PayCheckSuccessTask to clear any failed-check record, passes the result to the caller's
 * callback, then records the payment through onPayEventSuccess. Failure posts PayCheckFailTask and
 * passes the code on.
 */
package com.zeus.core.impl.analytics;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.pay.impl.ifc.entity.CheckOrderResult;

class PayCheckCallback implements CheckOrderCallback {

    final PayCheckTask payCheckTask;
    final String zeusOrderId;

    PayCheckCallback(PayCheckTask payCheckTask, String zeusOrderId) {
        this.payCheckTask = payCheckTask;
        this.zeusOrderId = zeusOrderId;
    }

    @Override
    public void onSuccess(CheckOrderResult result) {
        ZeusSDK.getInstance().post(new PayCheckSuccessTask(this));
        if (payCheckTask.callback != null) {
            payCheckTask.callback.onSuccess(result);
        }
        payCheckTask.analyticsManager.onPayEventSuccess(payCheckTask.event);
    }

    @Override
    public void onFailed(int code, String msg) {
        ZeusSDK.getInstance().post(new PayCheckFailTask(this));
        if (payCheckTask.callback != null) {
            payCheckTask.callback.onFailed(code, msg);
        }
    }
}
