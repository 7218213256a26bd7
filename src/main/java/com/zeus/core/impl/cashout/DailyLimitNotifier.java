/*
 * Tells the task's listener on the main thread that the daily cash-out limit was hit, using code
 * 13005.
 */
package com.zeus.core.impl.cashout;

class DailyLimitNotifier implements Runnable {

    final CashOutTask task;

    DailyLimitNotifier(CashOutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onFailed(13005, "超出每天提现次数限制，请明天再尝试提现", task.info);
        }
    }
}
