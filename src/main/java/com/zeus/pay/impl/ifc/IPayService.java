package com.zeus.pay.impl.ifc;

import com.zeus.core.impl.base.IService;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayParams;

/**
 * A channel's pay plug-in, created from zeus_service_config under "pay_service".
 */
public interface IPayService extends IService {

    /**
     * The price in payParams is in fen. The plug-in owns the listener from here and delivers the
     * final result.
     */
    void pay(PayParams payParams, OnPayListener listener);

    /**
     * Orders the channel reports as paid but not yet delivered.
     */
    void queryPayOrderInfo(OnQueryPayOrderInfoListener listener);

    /**
     * Called after the goods of an order from onPaySuccess or queryPayOrderInfo are delivered.
     * success says whether delivery worked.
     */
    void reportOrderComplete(PayOrderInfo payOrderInfo, boolean success);

    String getPayPlatform();
}
