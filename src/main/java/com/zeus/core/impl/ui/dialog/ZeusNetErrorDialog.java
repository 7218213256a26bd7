/*
 * Shows a centered network-error dialog whose single button opens the device's wireless settings
 * through NetworkUtils. The layout and button are looked up by resource name at runtime. The click
 * handler itself does not dismiss the dialog.
 */
package com.zeus.core.impl.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.utils.NetworkUtils;

/**
 * 代码手动打开无线通讯UI 的弹窗
 */
public class ZeusNetErrorDialog extends BaseDialog {

    /**
     * Wrap-content size and centered gravity are applied to the window up front; onContentChanged
     * later replaces the width.
     */
    public ZeusNetErrorDialog(Context context) {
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
                // In landscape the width is the smaller of 0.84 times the screen height and 70% of
                // the screen width: a 2400x1080 screen gives min(907.2, 1680), so 907 pixels. In
                // portrait it is 70% of the width.
                wl.width = (int) Math.min(mContext.getResources().getDisplayMetrics().heightPixels * 0.7 * 1.2, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.7));
            } else {
                wl.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.7);
            }
            win.setAttributes(wl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_net_error", "layout", mContext.getPackageName())
                , null, false);
        setContentView(layout);

        // The lookup is not null-checked, so the inflated layout must contain a view with this id.
        TextView btnView = findViewById(mContext.getResources().getIdentifier("zeus_net_error_btn", "id", mContext.getPackageName()));
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.toWirelessSettings(mContext);
            }
        });
    }
}
