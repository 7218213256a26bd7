/*
 * Shows a centered dialog telling the user that payment is turned off, with one button that
 * cancels it. The layout and both view ids are looked up by resource name at runtime. The message
 * comes from the string stored under "zeus_pay_switch_disable_text", and the layout's own text
 * stays when that string is empty.
 */
package com.zeus.core.impl.paydialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.ui.dialog.BaseDialog;

/**
 * 禁止使用充值功能的提示
 */
public class PayDisableDialog extends BaseDialog {


    /**
     * The window is set to wrap its content and sit centered before any content exists;
     * onContentChanged later replaces the width.
     */
    public PayDisableDialog(Context context) {
        super(context, false);
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams wl = win.getAttributes();
            if (wl != null) {
                wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wl.gravity = Gravity.CENTER;
                win.setAttributes(wl);
            }
        }
    }


    @Override
    public void onContentChanged() {
        super.onContentChanged();
        /**
         * 设置弹出窗口大小
         */
        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams wl = win.getAttributes();
            if (mLandscape) {
                // In landscape the width is the smaller of 0.96 times the screen height and 90% of
                // the screen width: a 1920x1080 screen gives min(1036.8, 1728), so 1036 pixels. In
                // portrait it is 80% of the screen width.
                wl.width = (int) Math.min(mContext.getResources().getDisplayMetrics().heightPixels * 0.8 * 1.2, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9));
            } else {
                wl.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
            }
            win.setAttributes(wl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_pay_disable", "layout", mContext.getPackageName())
                , null, false);
        setContentView(layout);

        // This lookup is not null-checked, so the layout must contain a view with this id.
        TextView btnView = findViewById(mContext.getResources().getIdentifier("zeus_pay_disable_btn", "id", mContext.getPackageName()));
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        TextView contentView = findViewById(mContext.getResources().getIdentifier("zeus_pay_disable_text", "id", mContext.getPackageName()));
        String content = ZeusStorageManager.getInstance().getString("zeus_pay_switch_disable_text");
        // Only a non-empty stored text replaces the default text from the layout.
        if (contentView != null && !TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

    }
}
