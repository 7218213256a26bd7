/*
 * Callbacks the cash-out page fires for one chosen tier and its order id: a start, then either
 * success or failure with a code and message.
 */
package com.zeus.cash.api;

import com.zeus.cash.api.entity.CashOutItemInfo;

/**
 * 提现界面中提现状态的回调
 */
public interface OnCashOutStateListener {

    void onCashOutRequestStart(CashOutItemInfo cashOutItemInfo, String orderId);

    void onCashOutSuccess(CashOutItemInfo cashOutItemInfo, String orderId);

    void onCashOutFailed(int code, String msg, CashOutItemInfo cashOutItemInfo, String orderId);
}
