package com.zeus.pay.api;

import com.zeus.pay.api.entity.PayOrderInfo;

/**
 * 支付结果回调
 */
public interface OnPayListener {

    /**
     * The order was paid and checked with the server; the game delivers the goods and then calls
     * reportOrderComplete.
     */
    void onPaySuccess(PayOrderInfo payOrderInfo);

    /**
     * @param code 12003-不支持、不允许或未完成支付（含取消），12004-支付参数错误，12005-订单结果查询失败
     */
    void onPayFailed(int code, String msg);
}
