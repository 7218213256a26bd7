/*
 * Shows a dialog with cancel and go buttons. Both dismiss it and notify an optional
 * DismissListener, and go also opens the notification permission screen through PermissionUtils.
 * The dialog width is set from the screen size when the content view is attached.
 */
package com.zeus.core.impl.notification;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.PermissionUtils;

/**
 * NotificationTipsDialog
 */
public class NotificationTipsDialog extends BaseDialog {

    private DismissListener dismissListener;

    public NotificationTipsDialog(Context context) {
        super(context, false);
    }

    @Override
    public void onContentChanged() {
        // onContentChanged runs when onCreate calls setContentView, so the width is applied once
        // the layout exists. Landscape width is the smaller of 108% of screen height and 90% of
        // screen width, so 1920x1080 gives min(1166, 1728) = 1166. Portrait uses 90% of screen
        // width.
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            if (mLandscape) {
                int heightCal = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.9 * 1.2);
                int widthMax = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
                params.width = Math.min(heightCal, widthMax);
            } else {
                params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.9);
            }
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_notification_tips", "layout", mContext.getPackageName()), null, false);
        setContentView(linearLayout);

        TextView cancelView = (TextView) linearLayout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_notification_tips_cancel", "id", mContext.getPackageName()));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        TextView goView = (TextView) linearLayout.findViewById(mContext.getResources().getIdentifier("zeus_dialog_notification_tips_go", "id", mContext.getPackageName()));
        goView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                // Settings are opened with the SDK's context, not the dialog's, after the listener
                // has run.
                PermissionUtils.openNotificationPermission(ZeusSDK.getInstance().getContext());
            }
        });
    }

    /**
     * Returns this for chaining. Within this class, the listener is called only from the two
     * button clicks.
     */
    public NotificationTipsDialog setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public interface DismissListener {

        void onDismiss();
    }
}
