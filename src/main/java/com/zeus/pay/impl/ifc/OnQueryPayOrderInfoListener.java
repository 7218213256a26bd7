/*
 * What a plug-in's queryPayOrderInfo answers: paid undelivered channel orders, or a failure.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.pay.impl.ifc.entity.ChannelPayResult;

import java.util.List;

public interface OnQueryPayOrderInfoListener {

    void onQuerySuccess(List<ChannelPayResult> channelResultList);

    void onQueryFailed(int code, String msg);
}
