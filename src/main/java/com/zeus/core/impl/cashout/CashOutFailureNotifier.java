/*
 * Reports a failed cash-out request to the task's listener on the main thread, always with code
 * 13005.
 */
package com.zeus.core.impl.cashout;

import com.zeus.cash.api.OnCashOutListener;
import com.zeus.log.api.LogUtils;

class CashOutFailureNotifier implements Runnable {
    final CashOutCallback callback;
    final int code;
    final String msg;

    CashOutFailureNotifier(CashOutCallback callback, int code, String msg) {
        this.callback = callback;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        LogUtils.e(CashOutManager.TAG, "[cash out failed] code=" + code + ",msg=" + msg);
        OnCashOutListener listener = callback.task.listener;
        if (listener != null) {
            // For server code -2 the server's own message is passed through; any other code gets a
            // fixed generic failure text instead.
            if (code == -2) {
                listener.onFailed(13005, msg, callback.task.info);
            } else {
                listener.onFailed(13005, "提现失败", callback.task.info);
            }
        }
    }
}
