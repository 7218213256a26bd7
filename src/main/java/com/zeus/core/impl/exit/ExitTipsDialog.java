/*
 * A quit confirmation dialog without a countdown. Yes dismisses it and then runs the listener's
 * onExit, or AppUtils.exitApp when no listener is set. No and close dismiss it and report
 * onCancel. The layout, text and ids are looked up by name in the host package when the dialog is
 * created, and the window width is recomputed whenever the content changes.
 */
package com.zeus.core.impl.exit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;

public class ExitTipsDialog extends BaseDialog {

    /**
     * Shared by all instances and read in onCreate, so set it before the dialog is created; null
     * or empty keeps the layout's text.
     */
    public static String tipsText;
    private ExitTipsListener exitListener;
    private boolean pendingDismiss = false;
    /**
     * True until detach, so onCloseClicked dismisses only while the window is attached.
     */
    private boolean attachedToWindow = true;

    private void initView(Context context) {
        TextView tipsTextView = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_tips_text", "id", context.getPackageName()));
        if (!TextUtils.isEmpty(tipsText)) {
            tipsTextView.setText(tipsText);
        }

        findViewById(context.getResources().getIdentifier("zeus_dialog_exit_tips_close", "id", context.getPackageName())).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCloseClicked();
                    }
                });

        View yesView = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_tips_yes", "id", context.getPackageName()));
        View noView = findViewById(context.getResources().getIdentifier("zeus_dialog_exit_tips_no", "id", context.getPackageName()));

        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel();
                // With no listener set, yes quits the app directly.
                if (null != exitListener) {
                    exitListener.onExit();
                } else {
                    exitApp();
                }
            }
        });

        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams params = window.getAttributes();

            if (mLandscape) {
                // Landscape takes 80% of screen height times 1.5, capped at 80% of width; a
                // 1920x1080 screen gives 864 * 1.5 = 1296, under the 1536 cap.
                int height = (int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8);
                int width = (int) (height * 1.5);

                int maxWidth = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8);
                params.width = Math.min(width, maxWidth);
            } else {
                // Portrait takes 85% of screen width, for example 612 on a 720-wide screen.
                params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
            }

            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent; setContentView then triggers onContentChanged, which sizes
        // the window.
        LinearLayout root = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(mContext.getResources().getIdentifier("zeus_dialog_exit_tips", "layout", mContext.getPackageName()), null, false);

        setContentView(root);

        // Runs after setContentView, because findViewById searches the content just set.
        initView(mContext);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    public ExitTipsDialog(Context context) {
        this(context, true);
    }

    public ExitTipsDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        // Outside touches follow the same flag that is passed to BaseDialog, so the one-argument
        // constructor enables them.
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Dismisses only when attached and showing, but always reports onCancel, so a listener can
     * hear onCancel for a dialog that is already closed.
     */
    private void onCloseClicked() {
        if (attachedToWindow) {
            if (isShowing()) {
                dismiss();
            }
        }

        if (null != exitListener) {
            exitListener.onCancel();
        }
    }

    /**
     * The back key and a touch outside close the dialog as its close button does. The yes button
     * cancels after its dismiss, which reports nothing more.
     */
    @Override
    public void cancel() {
        if (isShowing()) {
            onCloseClicked();
        } else {
            super.cancel();
        }
    }

    private void exitApp() {
        AppUtils.exitApp();
    }

    public void setExitListener(ExitTipsListener listener) {
        exitListener = listener;
    }

    public interface ExitTipsListener {
        void onExit();

        void onCancel();
    }
}
