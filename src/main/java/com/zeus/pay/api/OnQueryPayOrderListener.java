/*
 * Callback for the query of paid but undelivered orders; success hands over the list of such
 * orders.
 */
package com.zeus.pay.api;

import com.zeus.pay.api.entity.PayOrderInfo;

import java.util.List;

/**
 * 查询已支付未发货订单回调
 */
public interface OnQueryPayOrderListener {

    void onQuerySuccess(List<PayOrderInfo> payOrderInfoList);

    /**
     * @param code 12001-查询失败或无订单，12002-无支付插件
     */
    void onQueryFailed(int code, String msg);
}
