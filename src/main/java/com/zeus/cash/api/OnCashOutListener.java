/*
 * Callback pair for one cash-out request; both outcomes carry the request's CashOutInfo.
 */
package com.zeus.cash.api;

import com.zeus.cash.api.entity.CashOutInfo;

/**
 * 提现结果回调
 */
public interface OnCashOutListener {

    void onSuccess(CashOutInfo cashOutInfo);

    /**
     * @param code 13001-提现信息错误，13002-订单id错误，13003-金额错误，13004-调用太频繁，13005-提现失败，-4-网络异常
     */
    void onFailed(int code, String msg, CashOutInfo cashOutInfo);
}
