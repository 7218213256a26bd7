/*
 * Shows a two-step confirmation dialog for deleting the signed-in account. The layout, views and
 * tips string are found by resource name at runtime, so the host app must provide them. The first
 * continue tap dismisses the dialog, prefixes the tips text with a second-confirmation phrase and
 * shows the same instance again. Only the second tap calls AccountHelper.destroyAccount with the
 * stored activity. Close and cancel only close the dialog.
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
import android.widget.TextView;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.ui.dialog.BaseDialog;

public class AccountDestroyDialog extends BaseDialog {

    private final Activity activity;
    /**
     * Set by the first continue tap and never reset, so the same instance goes straight to
     * destroying on its next continue tap, even if it was closed and shown again in between.
     */
    private boolean confirmed = false;

    public AccountDestroyDialog(Context context) {
        this(context, true);
    }

    /**
     * cancelable also controls dismissal by touching outside. When the context is not an Activity,
     * the platform's current activity is used, and destroyAccount later gets that activity.
     */
    public AccountDestroyDialog(Context context, boolean cancelable) {
        super(context, cancelable);
        setCanceledOnTouchOutside(cancelable);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = ZeusPlatform.getInstance().getActivity();
        }
    }

    private void initView(Context context) {

        // 关闭按钮
        View closeButton = findViewById(context.getResources().getIdentifier("zeus_dialog_account_destroy_close", "id", context.getPackageName()));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                cancel();
            }
        });

        final TextView tips = (TextView) findViewById(context.getResources().getIdentifier("zeus_dialog_account_destroy_tips", "id", context.getPackageName()));
        final String finalTips = context.getText(context.getResources().getIdentifier("zeus_account_destroy_tips", "string", context.getPackageName())).toString();
        tips.setText(finalTips);

        // 继续按钮
        View continueButton = findViewById(context.getResources().getIdentifier("zeus_dialog_account_destroy_continue", "id", context.getPackageName()));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmed) {
                    confirmed = true;
                    dismiss();
                    // The text is changed while the dialog is dismissed, so it already reads
                    // differently when the dialog reappears.
                    tips.setText("再次确认，" + finalTips);
                    // The same dialog is shown again on the main thread after a delay of 300, not
                    // immediately.
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AccountDestroyDialog.this.show();
                        }
                    }, 300);
                } else {
                    dismiss();
                    cancel();
                    AccountHelper.destroyAccount(activity);
                }
            }
        });

        // 取消按钮
        View cancelButton = findViewById(context.getResources().getIdentifier("zeus_dialog_account_destroy_cancel", "id", context.getPackageName()));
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
                // In landscape the width is the smaller of 1.5 times 80% of the height and 80% of
                // the width: 2340x1080 gives min(864*1.5=1296, 1872) = 1296. In portrait it is 85%
                // of the width, so a width of 1080 gives 918.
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
        // The layout is inflated by name with no parent. initView must run after setContentView so
        // that its findViewById calls find these views.
        LinearLayout container = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_account_destroy", "layout", mContext.getPackageName()), null, false);
        setContentView(container);

        // 初始化view
        initView(mContext);
    }

}
