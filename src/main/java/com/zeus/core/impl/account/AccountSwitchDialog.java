/*
 * Confirmation dialog shown before switching accounts when the current login is automatic. Its
 * continue button closes the dialog and calls AccountHelper.switchAccount with the stored
 * activity, which reports to the listener and uses the restart flag that AccountHelper already
 * holds. Close and cancel only close the dialog. The layout and views are found by resource name
 * at runtime, so the host app must provide them.
 */
package com.zeus.core.impl.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ui.dialog.BaseDialog;

public class AccountSwitchDialog extends BaseDialog {

    private final Activity activity;

    public AccountSwitchDialog(Context context) {
        this(context, true);
    }

    /**
     * cancelable also controls dismissal by touching outside. When the context is not an Activity,
     * the switch uses the platform's current activity.
     */
    public AccountSwitchDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        setCanceledOnTouchOutside(cancelable);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = ZeusPlatform.getInstance().getActivity();
        }
    }

    /**
     * Each id comes from getIdentifier and the view is used with no null check, so the layout must
     * contain all three buttons.
     */
    private void initView(Context context) {

        // 关闭按钮
        View closeButton = findViewById(context.getResources().getIdentifier("zeus_dialog_account_switch_close", "id", context.getPackageName()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                cancel();
            }
        });

        // 切换按钮
        View continueButton = findViewById(context.getResources().getIdentifier("zeus_dialog_account_switch_continue", "id", context.getPackageName()));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before switchAccount is called, so the switch runs with
                // this dialog already gone.
                dismiss();
                cancel();
                AccountHelper.switchAccount(activity);
            }
        });

        // 取消按钮
        View cancelButton = findViewById(context.getResources().getIdentifier("zeus_dialog_account_switch_cancel", "id", context.getPackageName()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                cancel();
            }
        });

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (mLandscape) {
                // Landscape width is min(1.5 × 80% of the height, 80% of the width). Portrait
                // width is 85% of the width, so a width of 720 gives 612.
                layoutParams.width = (int) Math.min((int) (mContext.getResources().getDisplayMetrics().heightPixels * 0.8) * 1.5, (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8));
            } else {
                layoutParams.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
            }
            window.setAttributes(layoutParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, and initView wires the buttons after
        // setContentView.
        LinearLayout container = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_account_switch", "layout", mContext.getPackageName()), null, false);
        setContentView(container);

        // 初始化view
        initView(mContext);
    }

}
