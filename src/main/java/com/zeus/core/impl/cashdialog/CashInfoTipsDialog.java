/*
 * Shows a static help image in a transparent-themed dialog, with a close button that dismisses it;
 * CashApplyDialog opens it from its help button. The layout, image and ids are resolved by name at
 * runtime, so the named resources must exist in the host package.
 */
package com.zeus.core.impl.cashdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zeus.core.impl.ui.dialog.BaseDialog;

public class CashInfoTipsDialog extends BaseDialog {

    public CashInfoTipsDialog(Context context) {
        super(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_cash_get_info_tips", "layout", mContext.getPackageName()), null, false);
        setContentView(view);
        ImageView tipsImg = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_get_info_tips_img", "id", mContext.getPackageName()));
        // The drawable is set in code rather than in the layout, using the same name lookup as the
        // views.
        tipsImg.setImageResource(mContext.getResources().getIdentifier("zeus_ic_cash_get_info_tips", "drawable", mContext.getPackageName()));
        ImageView closeButton = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_get_info_tips_close", "id", mContext.getPackageName()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
