/*
 * Receives the server's answer to a submitted cash-out, clears the shared in-progress flag on
 * either outcome, and hands the result to the caller's listener on the main thread.
 */
package com.zeus.core.impl.cashout;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.log.api.LogUtils;

class CashOutCallback implements RequestCallback {

    final CashOutTask task;

    CashOutCallback(CashOutTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String resp) {
        CashOutManager.cashOutInProgress = false;
        LogUtils.d(CashOutManager.TAG, "[cash out success] " + resp);
        ZeusSDK.getInstance().runOnMainThread(new CashOutSuccessNotifier(this));
        // After a success the cached history is refetched so the new order appears in later
        // history queries.
        CashOutManager.fetchCashOutHistory(new HistoryRefreshListener(this));
    }

    @Override
    public void onFailed(final int code, final String msg) {
        CashOutManager.cashOutInProgress = false;
        ZeusSDK.getInstance().runOnMainThread(new CashOutFailureNotifier(this, code, msg));
    }
}
