/*
 * Tells the task's listener on the main thread that the network and device dates differ, using
 * code 13005.
 */
package com.zeus.core.impl.cashout;

class TimeErrorNotifier implements Runnable {

    final CashOutTask task;

    TimeErrorNotifier(CashOutTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.listener != null) {
            task.listener.onFailed(13005, "时间异常，请检查手机时间", task.info);
        }
    }
}
