/*
 * Reports an order check's outcome: a code and message on failure, or a CheckOrderResult.
 */
package com.zeus.core.impl.base.net;

import com.zeus.pay.impl.ifc.entity.CheckOrderResult;

public interface CheckOrderCallback {

    void onFailed(int code, String msg);

    void onSuccess(CheckOrderResult result);
}
