/*
 * Refreshes the shared history cache after a successful cash-out; a failed refresh is ignored and
 * leaves the previous cached list in place.
 */
package com.zeus.core.impl.cashout;

import com.zeus.cash.api.OnQueryCashOutHistoryListener;

import java.util.List;

class HistoryRefreshListener implements OnQueryCashOutHistoryListener {

    private final CashOutCallback callback;

    HistoryRefreshListener(CashOutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(List orderInfoList) {
        CashOutManager.cachedHistory = orderInfoList;
    }

    @Override
    public void onFailed(int code, String msg) {

    }

}
