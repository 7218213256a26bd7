/*
 * Shows a cash-out dialog with a balance, up to nine withdrawal amounts in three rows of three, an
 * agreement toggle, a remaining-count hint and an apply button. Balance and amounts are in
 * hundredths of a currency unit. onCreate binds the views by resource name, fills the amount slots
 * through refreshItems (which preselects an affordable enabled item), then calls updateCountTips
 * so that updateApplyButton can decide whether the button is enabled. Pressing apply with the
 * agreement checked and an affordable selection opens an account dialog. Its submit callback
 * builds a CashOutInfo, sends a start report through cashout2.CashOutManager and the request
 * through cashout.CashOutManager. The shared CashOutResultListener then reports the outcome,
 * dismisses the loading dialog and, on success, closes this dialog and calls the finish listener.
 */
package com.zeus.core.impl.cashout3;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zeus.cash.api.OnCashOutListener;
import com.zeus.cash.api.entity.CashOutInfo;
import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.cashdialog.CashApplyDialog;
import com.zeus.core.impl.cashdialog.CashLoadingDialog;
import com.zeus.core.impl.cashdialog.CashTipsDialog;
import com.zeus.core.impl.cashout.CashOutManager;
import com.zeus.core.impl.cashout2.CashOutManager.OnFinishListener;
import com.zeus.core.impl.orderid.OrderIdGenerator;
import com.zeus.core.impl.support.CustomerService;
import com.zeus.core.impl.ui.dialog.BaseDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the selected item, the agreement flag and the remaining count as state shared by all click
 * handlers and callbacks. The view fields stay null until onCreate assigns them, which is why
 * updateApplyButton and updateCountTips check for null before touching their views.
 */
public class CashOutApplyDialog extends BaseDialog {

    /**
     * Log tag for the sorted item list dump in the constructor and for the failure log in
     * CashOutResultListener.
     */
    private static final String TAG = "com.zeus.core.impl.cashout3.CashOutApplyDialog";

    /**
     * One listener instance serves every submit. Its pendingItem is overwritten on each request,
     * so a result is reported against the item from the most recent submit.
     */
    private final CashOutResultListener resultListener;
    /**
     * Shown when a request is sent and dismissed by either result callback, so it covers the whole
     * time a request is in flight.
     */
    private final CashLoadingDialog loadingDialog;
    /**
     * Opened from the tips view in onCreate, only when it is not already showing.
     */
    private final CashTipsDialog tipsDialog;
    /**
     * Collects the real name and account, and its submit callback starts the request. It is
     * created once in the constructor and reused for every attempt.
     */
    private final CashApplyDialog accountDialog;

    /**
     * Called only from onSuccess, after this dialog has been dismissed. It may be null, in which
     * case a successful cash-out just closes the dialog.
     */
    private OnFinishListener finishListener;

    /**
     * Balance in the same hundredths as CashOutItemInfo.getCash(). It is compared with item cash
     * both in the preselection loop and in the apply check, and displayed divided by 100.
     */
    private int amount;
    /**
     * Raw list whose elements are cast to CashOutItemInfo wherever they are read. Positions 0 to 8
     * match the Integer tags on amountItem0 to amountItem8, and the list has no slot for items
     * beyond index 8.
     */
    private ArrayList cashOutItems;
    /**
     * Null until the preselection in refreshItems or a slot click sets it. While it is null the
     * apply button stays disabled, and a submit from the account dialog sends nothing.
     */
    private CashOutItemInfo selectedItem;

    private ImageView agreementIcon;
    private TextView applyButton;
    private TextView countTips;

    /**
     * Zero until updateCountTips computes it, and never negative afterwards. updateApplyButton
     * needs it above zero to enable the button.
     */
    private int remainingCount;

    /**
     * Read from ZeusCache once, when the dialog is constructed. The click handler saves every
     * toggle under the same key, so the next dialog starts with the last choice.
     */
    private boolean agreementChecked = ZeusCache.getInstance().getBoolean("core_cash_out_agreement_state_cache");

    /**
     * Each row view is made visible by refreshItems once the list has an item for that row.
     * refreshItems only ever sets rows visible and never hides them.
     */
    private View typeGroup1;
    private TextView amountItem0;
    private TextView amountItem1;
    private TextView amountItem2;

    private View typeGroup2;
    private TextView amountItem3;
    private TextView amountItem4;
    private TextView amountItem5;

    private View typeGroup3;
    private TextView amountItem6;
    private TextView amountItem7;
    private TextView amountItem8;

    /**
     * Stores the inputs and builds the three helper dialogs up front. No views are inflated here,
     * so every view field is still null until onCreate runs.
     */
    public CashOutApplyDialog(Context context, final int amount, ArrayList cashOutItems, OnFinishListener finishListener) {
        // The theme is resolved by name in the host package at runtime. getIdentifier returns 0
        // when no style with that name exists.
        super(context, context.getResources().getIdentifier("ZeusTransparentTheme", "style", context.getPackageName()), false);
        this.amount = amount;
        // Sorts the caller's own list in place by the elements' natural ordering, so the caller
        // sees the new order too. With two or more elements, each must be a mutually comparable
        // CashOutItemInfo or sort throws ClassCastException. A null list throws
        // NullPointerException here.
        Collections.sort(cashOutItems);
        this.cashOutItems = cashOutItems;
        LogUtils.d(TAG, "[CashOutItemInfoList] " + this.cashOutItems);
        this.finishListener = finishListener;

        resultListener = new CashOutResultListener();
        loadingDialog = new CashLoadingDialog(context);
        tipsDialog = new CashTipsDialog(context);
        // The submit callback drives the whole request. It closes the account dialog first, and
        // only when an item is selected does it show the loading dialog and send anything. With no
        // selection, a submit just closes the account dialog.
        accountDialog = new CashApplyDialog(context, new CashApplyDialog.ApplyListener() {
            @Override
            public void onSubmit(String realName, String alipay) {
                if (CashOutApplyDialog.this.accountDialog != null && CashOutApplyDialog.this.accountDialog.isShowing()) {
                    CashOutApplyDialog.this.accountDialog.dismiss();
                }
                if (selectedItem != null) {
                    loadingDialog.show();
                    CashOutInfo info = new CashOutInfo();
                    // A single generated order id ties together the start report, the request
                    // itself and the result reports, which read it back from the CashOutInfo
                    // passed to onFailed and onSuccess.
                    String orderId = OrderIdGenerator.generateOrderId();
                    info.setOrderId(orderId);
                    info.setRealName(realName);
                    info.setAccount(alipay);
                    info.setCash(selectedItem.getCash());
                    // The reason text joins app name, channel name and the item's cash divided by
                    // 100 with one decimal, separated by hyphens. For example, cash 150 gives a
                    // suffix of "-1.5", and cash 5 gives "-0.1" after DecimalFormat rounding.
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    info.setReason(AppUtils.getAppName(mContext) + "-" + ZeusSDK.getInstance().getChannelName() + "-" + decimalFormat.format(selectedItem.getCash() / 100f));
                    // The start report goes out before the request, using the same item and order
                    // id that the later success or failure report will carry.
                    com.zeus.core.impl.cashout2.CashOutManager.sendCashOutRequestStart(mContext, selectedItem, orderId);
                    // Set before requestCashOut is called, so that a result callback delivered at
                    // any point after the request starts finds the item to report.
                    resultListener.setPendingItem(selectedItem);
                    // This call uses com.zeus.core.impl.cashout.CashOutManager, the imported
                    // class. The start, success and failure reports go through the fully qualified
                    // cashout2 class of the same simple name.
                    CashOutManager.requestCashOut(info, resultListener);
                    // Re-reads the count half a second later on the main thread. The hint text and
                    // the apply button then pick up whatever getTodayCashOutCount reports by that
                    // time. If remainingCount drops to 0, the button is disabled.
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCountTips();
                        }
                    }, 500L);
                }
            }
        });
    }

    /**
     * Order matters. The nine slot views must be bound before refreshItems, which writes to them
     * and may call selectItem. The apply button is bound only afterwards, so the updateApplyButton
     * call inside selectItem is skipped until the explicit calls further down.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every layout, id, drawable and string here is looked up by name in the host package. A
        // missing name yields 0 from getIdentifier, and the view lookup for it will not find the
        // intended view.
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(mContext.getResources().getIdentifier("zeus_dialog_cash_apply", "layout", mContext.getPackageName()), null, false);
        setContentView(contentView);

        ImageView backImageView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_back", "id", mContext.getPackageName()));
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without calling finishListener, so the caller learns of a
                // finish only through a successful cash-out.
                dismiss();
            }
        });

        ImageView helpImageView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_help", "id", mContext.getPackageName()));
        helpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens customer-service contact through CustomerService and leaves this dialog
                // open.
                CustomerService.showServiceEmail();
            }
        });

        TextView amountTextView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_amount", "id", mContext.getPackageName()));
        // Shows the balance with two decimals, for example amount 1234 as "¥ 12.34" and amount 5
        // as "¥ 0.05".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        amountTextView.setText("¥ " + decimalFormat.format(amount / 100f));

        View tipsTextView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_tips", "id", mContext.getPackageName()));
        tipsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the tips only when they are not already on screen, so repeated taps do not
                // reopen them.
                if (tipsDialog != null && !tipsDialog.isShowing()) {
                    tipsDialog.show();
                }
            }
        });

        // Each slot starts with the disable background, its list index as an Integer tag, and the
        // shared click listener. refreshItems later sets its text, enabled state and visibility
        // from the item at that index.
        typeGroup1 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_group_1", "id", mContext.getPackageName()));
        amountItem0 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_0", "id", mContext.getPackageName()));
        amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem0.setTag(0);
        // itemClickListener is a field initialised during construction, so it is already non-null
        // here even though it is declared below onCreate.
        amountItem0.setOnClickListener(itemClickListener);
        amountItem1 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_1", "id", mContext.getPackageName()));
        amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem1.setTag(1);
        amountItem1.setOnClickListener(itemClickListener);
        amountItem2 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_2", "id", mContext.getPackageName()));
        amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem2.setTag(2);
        amountItem2.setOnClickListener(itemClickListener);

        typeGroup2 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_group_2", "id", mContext.getPackageName()));
        amountItem3 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_3", "id", mContext.getPackageName()));
        amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem3.setTag(3);
        amountItem3.setOnClickListener(itemClickListener);
        amountItem4 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_4", "id", mContext.getPackageName()));
        amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem4.setTag(4);
        amountItem4.setOnClickListener(itemClickListener);
        amountItem5 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_5", "id", mContext.getPackageName()));
        amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem5.setTag(5);
        amountItem5.setOnClickListener(itemClickListener);

        typeGroup3 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_group_3", "id", mContext.getPackageName()));
        amountItem6 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_6", "id", mContext.getPackageName()));
        amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem6.setTag(6);
        amountItem6.setOnClickListener(itemClickListener);
        amountItem7 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_7", "id", mContext.getPackageName()));
        amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem7.setTag(7);
        amountItem7.setOnClickListener(itemClickListener);
        amountItem8 = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_type_8", "id", mContext.getPackageName()));
        amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
        amountItem8.setTag(8);
        amountItem8.setOnClickListener(itemClickListener);

        // Runs only after all nine slots are bound, because refreshItems and the selectItem call
        // inside it write to every slot.
        refreshItems();

        agreementIcon = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_agreement_state", "id", mContext.getPackageName()));
        // The icon must be bound before this call, since updateAgreementIcon writes to it without
        // a null check.
        updateAgreementIcon();
        TextView agreementTextView = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_agreement", "id", mContext.getPackageName()));
        agreementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the text view toggles the flag. Each tap flips it, saves it to the cache at
                // once and redraws the icon.
                agreementChecked = !agreementChecked;
                ZeusCache.getInstance().saveBoolean("core_cash_out_agreement_state_cache", agreementChecked);
                updateAgreementIcon();
            }
        });

        applyButton = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_btn", "id", mContext.getPackageName()));
        // At this point remainingCount still holds its default 0, so this call leaves the button
        // disabled. The updateCountTips call at the end of onCreate enables it if a count remains
        // and an item is selected.
        updateApplyButton();
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement is checked first, then affordability. selectItem accepts any
                // clickable slot whatever the balance, so this is where an unaffordable choice is
                // stopped: amount 80 with a selected item of 100 shows the insufficient-balance
                // toast.
                if (!agreementChecked) {
                    // Toast asking the user to read and accept the cash-out agreement first.
                    ToastUtils.showToast("请先阅读并同意提现协议！");
                } else if (selectedItem != null && amount >= selectedItem.getCash()) {
                    // Opens the account dialog only when it is not already showing, so a double
                    // tap does not open it twice.
                    if (accountDialog != null && !accountDialog.isShowing()) {
                        accountDialog.show();
                    }
                } else {
                    // Toast saying the withdrawable balance is not enough. It is also shown when
                    // selectedItem is null.
                    ToastUtils.showToast("可提现金额不足，无法提现！");
                }
            }
        });

        countTips = contentView.findViewById(mContext.getResources().getIdentifier("zeus_dialog_cash_apply_count_tips", "id", mContext.getPackageName()));
        // Computes remainingCount and then re-evaluates the apply button, now that both countTips
        // and applyButton are bound.
        updateCountTips();
    }

    /**
     * Maps a tapped slot to its list index through the Integer tag set in onCreate. Views without
     * an Integer tag are ignored. Slots marked disabled by refreshItems are not clickable, so taps
     * on them never reach this listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof Integer) {
                int index = (int) tag;
                selectItem(index);
            }
        }
    };

    /**
     * Chooses the checked or default drawable from agreementChecked. It is called once in onCreate
     * and again after each toggle.
     */
    private void updateAgreementIcon() {
        if (agreementChecked) {
            agreementIcon.setImageResource(mContext.getResources().getIdentifier("zeus_ic_cash_check_button", "drawable", mContext.getPackageName()));
        } else {
            agreementIcon.setImageResource(mContext.getResources().getIdentifier("zeus_ic_cash_check_button_default", "drawable", mContext.getPackageName()));
        }
    }

    /**
     * Fills the slots from the sorted list, formatting each item's cash divided by 100 with one
     * decimal, then preselects an item. It only ever makes rows and slots visible. Slots past the
     * list size keep whatever state they had, and items past index 8 get no slot.
     */
    private void refreshItems() {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        int count = cashOutItems.size();
        // Row thresholds follow the three-per-row layout. For example, 5 items show rows one and
        // two, while 7 items show all three rows.
        if (count > 0) {
            typeGroup1.setVisibility(View.VISIBLE);
        }
        if (count > 3) {
            typeGroup2.setVisibility(View.VISIBLE);
        }
        if (count > 6) {
            typeGroup3.setVisibility(View.VISIBLE);
        }
        // Slot 0 shows item 0. An item whose isState() is true becomes enabled and clickable with
        // the enable background. Otherwise the slot becomes disabled and non-clickable, so taps on
        // it never reach itemClickListener.
        if (count >= 1) {
            amountItem0.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(0);
            // DecimalFormat rounds half-even. Cash 150 shows "1.5 元", 1234 shows "12.3 元", and 125
            // shows "1.2 元" because 1.25 is exact and rounds to the even digit.
            amountItem0.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem0.setEnabled(true);
                amountItem0.setClickable(true);
                amountItem0.setTextColor(Color.parseColor("#AE302E"));
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem0.setEnabled(false);
                amountItem0.setClickable(false);
                amountItem0.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        // Slots 1 to 8 repeat the slot 0 pattern for their own index. Each is filled only when the
        // list has an item at that index.
        if (count >= 2) {
            amountItem1.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(1);
            amountItem1.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem1.setEnabled(true);
                amountItem1.setClickable(true);
                amountItem1.setTextColor(Color.parseColor("#AE302E"));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem1.setEnabled(false);
                amountItem1.setClickable(false);
                amountItem1.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 3) {
            amountItem2.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(2);
            amountItem2.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem2.setEnabled(true);
                amountItem2.setClickable(true);
                amountItem2.setTextColor(Color.parseColor("#AE302E"));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem2.setEnabled(false);
                amountItem2.setClickable(false);
                amountItem2.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 4) {
            amountItem3.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(3);
            amountItem3.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem3.setEnabled(true);
                amountItem3.setClickable(true);
                amountItem3.setTextColor(Color.parseColor("#AE302E"));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem3.setEnabled(false);
                amountItem3.setClickable(false);
                amountItem3.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 5) {
            amountItem4.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(4);
            amountItem4.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem4.setEnabled(true);
                amountItem4.setClickable(true);
                amountItem4.setTextColor(Color.parseColor("#AE302E"));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem4.setEnabled(false);
                amountItem4.setClickable(false);
                amountItem4.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 6) {
            amountItem5.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(5);
            amountItem5.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem5.setEnabled(true);
                amountItem5.setClickable(true);
                amountItem5.setTextColor(Color.parseColor("#AE302E"));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem5.setEnabled(false);
                amountItem5.setClickable(false);
                amountItem5.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 7) {
            amountItem6.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(6);
            amountItem6.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem6.setEnabled(true);
                amountItem6.setClickable(true);
                amountItem6.setTextColor(Color.parseColor("#AE302E"));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem6.setEnabled(false);
                amountItem6.setClickable(false);
                amountItem6.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 8) {
            amountItem7.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(7);
            amountItem7.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem7.setEnabled(true);
                amountItem7.setClickable(true);
                amountItem7.setTextColor(Color.parseColor("#AE302E"));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem7.setEnabled(false);
                amountItem7.setClickable(false);
                amountItem7.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        if (count >= 9) {
            amountItem8.setVisibility(View.VISIBLE);
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(8);
            amountItem8.setText(decimalFormat.format(info.getCash() / 100f) + " 元");
            if (info.isState()) {
                amountItem8.setEnabled(true);
                amountItem8.setClickable(true);
                amountItem8.setTextColor(Color.parseColor("#AE302E"));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            } else {
                amountItem8.setEnabled(false);
                amountItem8.setClickable(false);
                amountItem8.setTextColor(Color.parseColor("#DAD9DA"));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
        // Preselect the first enabled item the current balance can cover
        for (int i = 0; i < cashOutItems.size(); i++) {
            CashOutItemInfo info = (CashOutItemInfo) cashOutItems.get(i);
            // The walk follows list order, so the result depends on the sort. Amount 120 with
            // items 30 (disabled), 100 (enabled) and 500 (enabled) skips index 0 for its state and
            // selects index 1. If no item matches, selectedItem stays null.
            if (amount >= info.getCash()) {
                if (info.isState()) {
                    // An index above 8 would set selectedItem without highlighting any slot,
                    // because selectItem's switch has no case for it.
                    selectItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Enables the button only when remainingCount is above zero and an item is selected. The
     * applyButton null check is needed because selectItem calls this from refreshItems before
     * onCreate binds the button.
     */
    private void updateApplyButton() {
        if (applyButton != null) {
            if (remainingCount > 0 && selectedItem != null) {
                applyButton.setEnabled(true);
                applyButton.setClickable(true);
                applyButton.setBackgroundResource(mContext.getResources().getIdentifier("zeus_shape_cash_apply_btn_enable_bg", "drawable", mContext.getPackageName()));
            } else {
                applyButton.setEnabled(false);
                applyButton.setClickable(false);
                applyButton.setBackgroundResource(mContext.getResources().getIdentifier("zeus_shape_cash_apply_btn_disable_bg", "drawable", mContext.getPackageName()));
            }
        }
    }

    private void updateCountTips() {
        // Subtracts the count from getTodayCashOutCount from 5 and clamps at zero. A count of 3
        // gives 2, and a count of 7 gives -2, which becomes 0.
        remainingCount = 5 - CashOutManager.getTodayCashOutCount();
        if (remainingCount < 0) {
            remainingCount = 0;
        }
        // The template is looked up by name and formatted with remainingCount as its single
        // argument before the number is located for highlighting.
        String strValue = String.format(mContext.getResources().getString(mContext.getResources().getIdentifier("zeus_cash_out_apply_count_tips", "string", mContext.getPackageName())), remainingCount);
        SpannableStringBuilder style = new SpannableStringBuilder(strValue);
        // Finds the first occurrence of the number's digits in the formatted text. If the template
        // holds the same digits earlier, that earlier occurrence is coloured instead. When the
        // digits are not found, indexOf gives -1 and no span is added.
        int count = strValue.indexOf(String.valueOf(remainingCount));
        if (count >= 0) {
            // The span covers exactly the digits. For example, remaining 2 found at index 4
            // colours the range from 4 to 5.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FAA776")), count, count + (String.valueOf(remainingCount).length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // countTips is null until onCreate binds it, so the text is only set once the view exists.
        // The count and the button are updated either way.
        if (countTips != null) {
            countTips.setText(style);
        }
        // Re-evaluated after every count change, because the button's enabled state depends on
        // remainingCount.
        updateApplyButton();
    }

    /**
     * An index outside the list leaves selectedItem unchanged. The switch gives the chosen slot
     * the enable background and resets the other eight to the disable background, whatever their
     * item's state. Text colour and clickability stay as refreshItems set them.
     */
    private void selectItem(int index) {
        if (index >= 0 && index < cashOutItems.size()) {
            selectedItem = (CashOutItemInfo) cashOutItems.get(index);
        }
        // Indices above 8 fall to the default branch, so the selection can change without any
        // background changing.
        switch (index) {
            case 0:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 1:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 2:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 3:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 4:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 5:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 6:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 7:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                break;
            case 8:
                amountItem0.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem1.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem2.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem3.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem4.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem5.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem6.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem7.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_disable_bg", "drawable", mContext.getPackageName()));
                amountItem8.setBackgroundResource(mContext.getResources().getIdentifier("zeus_ic_cash_apply_item_enable_bg", "drawable", mContext.getPackageName()));
                break;
            default:
                break;
        }
        // The selection may have just gone from null to an item, which can enable the button.
        updateApplyButton();
    }

    /**
     * Inner class, so its callbacks reach the dialog's loading dialog, context, finish listener
     * and dismiss. It is created once and re-armed through setPendingItem before each request.
     */
    private class CashOutResultListener implements OnCashOutListener {

        /**
         * The item from the latest submit. Both reports are skipped while it is null, and it is
         * never cleared after a result.
         */
        private CashOutItemInfo pendingItem;

        public void setPendingItem(CashOutItemInfo pendingItem) {
            this.pendingItem = pendingItem;
        }

        @Override
        public void onFailed(int code, String message, CashOutInfo cashOutInfo) {
            LogUtils.d(TAG, "[apply cash out failed] code=" + code + ",msg=" + message + ",info=" + cashOutInfo);
            if (pendingItem != null) {
                com.zeus.core.impl.cashout2.CashOutManager.sendCashOutFailed(mContext, code, message, pendingItem, cashOutInfo.getOrderId());
            }
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            ToastUtils.showToast(message);
        }

        @Override
        public void onSuccess(CashOutInfo cashOutInfo) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            dismiss();
            // cancel also invokes any cancel listener registered on this dialog. The dismiss it
            // performs is a no-op because dismiss has already run.
            cancel();
            if (finishListener != null) {
                // The finish listener runs before the success report is sent, so code reacting to
                // onFinish runs before that report call.
                finishListener.onFinish();
            }
            if (pendingItem != null) {
                com.zeus.core.impl.cashout2.CashOutManager.sendCashOutSuccess(mContext, pendingItem, cashOutInfo.getOrderId());
            }
            ToastUtils.showToast("提现成功");
        }
    }
}
