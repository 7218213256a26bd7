/*
 * Presents the cash-out main page: user nickname and id, the balance, a customer-service button,
 * and an apply button that opens a CashOutApplyDialog. The balance arrives in fen and is shown in
 * yuan, and the item list decides whether applying is allowed. An ad is requested for the page's
 * container when the dialog is shown and closed on dismiss through the ICashOutUIAdListener. The
 * back button and the apply dialog's finish callback both dismiss, cancel and then notify the
 * OnFinishListener.
 */
package com.zeus.core.impl.cashmain;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.cash.impl.ifc.ICashOutUIAdListener;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cashout2.CashOutManager;
import com.zeus.core.impl.cashout3.CashOutApplyDialog;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.support.CustomerService;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CashOutDialog extends BaseDialog {
    private static final String TAG = "com.zeus.core.impl.cashmain.CashOutDialog";
    /**
     * Balance in hundredths of a yuan (fen); it is divided by 100 only for display.
     */
    private int amountFen;
    /**
     * Set in onCreate when any item reports isState() true; while it is false, the apply button
     * shows a toast instead of the apply dialog.
     */
    private boolean hasActiveItem = false;
    /**
     * Raw list whose elements are cast to CashOutItemInfo in onCreate; any other element type
     * throws ClassCastException there.
     */
    private ArrayList cashItems;
    private FrameLayout adContainer;
    private final CashOutApplyDialog outDialog;
    private ICashOutUIAdListener adListener;
    private CashOutManager.OnFinishListener finishListener;

    public CashOutDialog(Context context, int amountFen, ArrayList cashItems, ICashOutUIAdListener listener, CashOutManager.OnFinishListener l) {
        super(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), false);
        // show() passes the owner activity to the ad listener; with a non-Activity context it
        // stays unset and getOwnerActivity() returns null.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        this.amountFen = amountFen;
        this.cashItems = cashItems;
        this.adListener = listener;
        this.finishListener = l;
        // The apply dialog gets the same amount and items; when it finishes, this page closes too
        // and forwards the finish to the caller's listener.
        outDialog = new CashOutApplyDialog(context, this.amountFen, this.cashItems, new CashOutManager.OnFinishListener() {
            @Override
            public void onFinish() {
                dismiss();
                cancel();
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // closeAd is requested only when the container holds at least one child view;
        // Dialog.cancel() also ends up in this override.
        if (adListener != null && adContainer != null && adContainer.getChildCount() > 0) {
            adListener.closeAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(
                mContext.getResources().getIdentifier("zeus_dialog_cash_main", "layout", mContext.getPackageName()), null, false);
        setContentView(view);
        adContainer = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_ads_container", "id", mContext.getPackageName()));
        ImageView backImage = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_back", "id", mContext.getPackageName()));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same close sequence as the apply dialog's finish callback, so both
                // exits reach finishListener the same way.
                dismiss();
                cancel();
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
        ImageView helpImage = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_help", "id", mContext.getPackageName()));
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerService.showServiceEmail();
            }
        });
        ImageView headView = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_user_head", "id", mContext.getPackageName()));

        TextView nicknameText = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_user_nickname", "id", mContext.getPackageName()));
        nicknameText.setText("昵称：" + ZeusSDK.getInstance().getUserName());
        TextView userIdText = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_user_id", "id", mContext.getPackageName()));
        // The id is turned into a string once here and captured by the copy handler, so the copied
        // id is the one displayed.
        String userId = String.valueOf(LoginManager.getCachedUid());
        userIdText.setText("用户ID：" + userId);
        view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_user_id_copy", "id", mContext.getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(userId)) {
                    ClipboardManager cm = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null) {
                        ClipData mClipData = ClipData.newPlainText("text", userId);
                        cm.setPrimaryClip(mClipData);
                        ToastUtils.showToast("复制成功");
                    }
                }
            }
        });

        TextView amountText = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_amount", "id", mContext.getPackageName()));
        // Converts fen to yuan with two decimals: amountFen 1234 becomes 12.34 and is shown as "¥
        // 12.34".
        amountText.setText("¥ " + new DecimalFormat("0.00").format(((float) amountFen) / 100f));
        View applyBtn = view.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_main_apply", "id", mContext.getPackageName()));
        // Scans until the first active item; a null or empty list leaves hasActiveItem false, so
        // the apply button only shows a toast.
        if (cashItems != null && cashItems.size() > 0) {
            for (Object cashItem : cashItems) {
                CashOutItemInfo info = (CashOutItemInfo) cashItem;
                LogUtils.d(TAG, "cash item info = " + info.toString());
                if (info.isState()) {
                    hasActiveItem = true;
                    break;
                }
            }

        }
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasActiveItem) {
                    ToastUtils.showToast("暂无可提现的档位");
                    return;
                }
                if (outDialog != null && !outDialog.isShowing()) {
                    outDialog.show();
                }
            }
        });
    }

    @Override
    public void show() {
        // On the first call, super.show() runs onCreate, which sets adContainer before the ad
        // request below.
        super.show();
        if (adListener != null && adContainer != null) {
            // The owner activity may be null when the dialog was built with a non-Activity
            // context.
            adListener.showAd(getOwnerActivity(), adContainer, "earningPage1");
        }
    }
}
