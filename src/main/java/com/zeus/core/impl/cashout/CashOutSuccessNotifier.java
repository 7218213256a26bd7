/*
 * Delivers a successful cash-out to the originating task's listener on the main thread, passing
 * back the caller's original CashOutInfo.
 */
package com.zeus.core.impl.cashout;

class CashOutSuccessNotifier implements Runnable {

    private final CashOutCallback callback;

    CashOutSuccessNotifier(CashOutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.task.listener != null) {
            callback.task.listener.onSuccess(callback.task.info);
        }
    }
}
