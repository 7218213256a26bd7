/*
 * Shared base for the privacy consent dialogs. It holds the policy info, the caller's agree/reject
 * listener, a detail dialog that is created when first needed to show agreement pages, and an exit
 * prompt. Choosing exit in that prompt closes this dialog and reports a rejection. Subclasses
 * build the UI and call showDetails and the listener.
 */
package com.zeus.core.impl.privacy;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.exit.ExitGameDialog;
import com.zeus.core.impl.policy2.PrivacyPolicyInfo;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.log.api.LogUtils;

/**
 * 隐私协议弹窗
 */
public abstract class BasePrivacyDialog extends BaseDialog {

    protected PrivacyPolicyInfo privacyInfo;
    protected PrivacyDetailDialog detailDialog;
    protected PrivacyDialogListener listener;
    protected ExitGameDialog exitDialog;

    /**
     * Delegates with cancelable false, so this form of the dialog is not cancelable.
     */
    public BasePrivacyDialog(@NonNull Context context, @NonNull PrivacyPolicyInfo privacyInfo) {
        this(context, false, privacyInfo);
    }

    /**
     * One detail dialog is created on first use and then reused. Dismissing it first runs its
     * dismiss listener, which rewinds the page history before the new URL loads.
     */
    protected void showDetails(@NonNull String url) {
        if (detailDialog == null) {
            detailDialog = new PrivacyDetailDialog(mContext);
        }
        if (detailDialog != null) {
            detailDialog.dismiss();
            detailDialog.showUrl(url).show();
        }
    }

    public BasePrivacyDialog(@NonNull Context context, boolean cancelable, @NonNull PrivacyPolicyInfo privacyInfo) {
        super(context, cancelable);
        this.privacyInfo = privacyInfo;
        LogUtils.d(TAG, "[privacy info] " + privacyInfo);
        exitDialog = new ExitGameDialog(context);
        // Confirming exit dismisses and cancels this dialog, then reports onReject. Backing out of
        // the prompt only records an analytics event.
        exitDialog.setExitListener(new ExitGameDialog.ExitListener() {
            @Override
            public void onExit() {
                BasePrivacyDialog.this.dismiss();
                BasePrivacyDialog.this.cancel();
                if (null != listener) {
                    listener.onReject();
                }
            }

            @Override
            public void onCancel() {
                AnalyticsManager.getInstance().onSdkEvent("privacy_policy_exit_cancel");
            }
        });
    }

    public void setListener(PrivacyDialogListener listener) {
        this.listener = listener;
    }

    public interface PrivacyDialogListener {
        void onAgree();

        void onReject();
    }
}
