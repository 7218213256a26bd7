/*
 * Result of a cash-out history query: a raw List, or a failure code and message.
 */
package com.zeus.cash.api;

import java.util.List;

/**
 * 提现记录查询回调，列表元素为CashOutOrderInfo
 */
public interface OnQueryCashOutHistoryListener {

    void onSuccess(List orderInfoList);

    void onFailed(int code, String msg);
}
