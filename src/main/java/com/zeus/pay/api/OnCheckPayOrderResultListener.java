/*
 * Callback receiving either a checked order result or a failure code with message.
 */
package com.zeus.pay.api;

import com.zeus.pay.api.entity.PayOrderResult;

/**
 * 校验订单结果回调函数
 *
 */
public interface OnCheckPayOrderResultListener {

    void onCheckSuccess(PayOrderResult result);

    void onCheckFailed(int code, String msg);
}
