/*
 * A loading dialog whose fixed message says the payment result is being confirmed.
 */
package com.zeus.core.impl.paydialog;

import android.content.Context;

import com.zeus.core.impl.ui.dialog.LoadingDialog;

public class PayResultLoadingDialog extends LoadingDialog {

    public PayResultLoadingDialog(Context context) {
        super(context, "支付结果确认中...");
    }


}
