/*
 * Shows a fixed tips layout in a dialog whose only wired control is a close image that dismisses
 * it.
 */
package com.zeus.core.impl.cashdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class CashTipsDialog extends BaseDialog {

    public CashTipsDialog(Context context) {
        super(context, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_cash_tips", "layout", mContext.getPackageName()), null, false);
        setContentView(view);
        // Despite its name, this is the close image; clicking it dismisses the dialog.
        ImageView helpText = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_tips_close", "id", mContext.getPackageName()));
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
