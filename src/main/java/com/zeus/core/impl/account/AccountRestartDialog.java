/*
 * Shows a dialog whose single button closes it and restarts the app through AppUtils.restartApp
 * with the stored activity. Unlike the switch and destroy dialogs, the one-argument constructor
 * makes it non-cancelable. Its views are found by resource name, and setTips can replace the tips
 * text and returns the dialog for chaining.
 */
package com.zeus.core.impl.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;

public class AccountRestartDialog extends BaseDialog {

    private final Activity activity;

    private TextView tipsView;

    public AccountRestartDialog(Context context) {
        this(context, false);
    }

    /**
     * When the context is not an Activity, the platform's current activity becomes the target of
     * the restart.
     */
    public AccountRestartDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        setCanceledOnTouchOutside(cancelable);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = ZeusPlatform.getInstance().getActivity();
        }
    }

    private void initView(Context context) {

        // tipsView stays null until initView runs from onCreate, which Android calls when the
        // dialog is first shown.
        tipsView = (TextView) findViewById(context.getResources().getIdentifier("zeus_dialog_account_restart_tips", "id", context.getPackageName()));

        // 重启
        final View restartButton = findViewById(context.getResources().getIdentifier("zeus_dialog_account_restart", "id", context.getPackageName()));
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel();
                AppUtils.restartApp(activity);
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
                // Uses the same sizing as the other account dialogs: in landscape, min(1.5 × 80%
                // of the height, 80% of the width); in portrait, 85% of the width.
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
        LinearLayout container = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_account_restart", "layout", mContext.getPackageName()), null, false);
        setContentView(container);

        // 初始化view
        initView(mContext);
    }

    /**
     * Ignores empty text, and also any call made before initView has found the tips view. It
     * returns this either way so the call can be chained before show.
     */
    public AccountRestartDialog setTips(String tips) {
        if (!TextUtils.isEmpty(tips) && tipsView != null) {
            tipsView.setText(tips);
        }
        return this;
    }

}
