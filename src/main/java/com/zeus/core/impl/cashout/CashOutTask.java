/*
 * Runs a posted cash-out after validation: it refuses when network and device dates differ or
 * today's count has reached five. Otherwise it counts the attempt, marks a request in progress and
 * submits the JSON through ServerApi.
 */
package com.zeus.core.impl.cashout;

import com.zeus.cash.api.OnCashOutListener;
import com.zeus.cash.api.entity.CashOutInfo;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.utils.DateUtils;

class CashOutTask implements Runnable {
    final OnCashOutListener listener;
    final CashOutInfo info;
    final String json;

    CashOutTask(OnCashOutListener listener, CashOutInfo info, String json) {
        this.listener = listener;
        this.info = info;
        this.json = json;
    }

    @Override
    public void run() {
        boolean timeError = false;
        long netTime = DateUtils.getCurrentNetTime();
        long sysTime = System.currentTimeMillis();
        // A non-positive time, such as an unavailable network time, skips the date check and lets
        // the request continue.
        if (netTime > 0 && sysTime > 0) {
            // 网络时间与本机时间不在同一天
            if (DateUtils.getDateOfYearMonthDay(netTime) != DateUtils.getDateOfYearMonthDay(sysTime)) {
                timeError = true;
            }
        }
        if (timeError) {
            ZeusSDK.getInstance().runOnMainThread(new TimeErrorNotifier(this));
            return;
        }

        int count = CashOutManager.getTodayCashOutCount();
        // Counts 0 to 4 pass, so five submissions per day get through this check.
        if (count >= 5) {
            ZeusSDK.getInstance().runOnMainThread(new DailyLimitNotifier(this));
            return;
        }
        // The count is raised before the server answers, so failed requests also use up the daily
        // allowance.
        CashOutManager.saveTodayCashOutCount(count + 1);
        CashOutManager.cashOutInProgress = true;
        // 提交提现请求
        ServerApi.cashOut(json, new CashOutCallback(this));
    }
}
