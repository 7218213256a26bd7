package com.zeus.pay.impl.ifc;

import com.zeus.pay.impl.ifc.entity.ChannelPayResult;

/**
 * Result of one payment in the channel's SDK.
 */
public interface OnChannelPayListener {

    void onPaySuccess(ChannelPayResult payResult);

    /**
     * Reported apart from failure. The game API folds cancel into onPayFailed with 12003.
     */
    void onPayCancel();

    void onPayFailed(int code, String msg);
}
