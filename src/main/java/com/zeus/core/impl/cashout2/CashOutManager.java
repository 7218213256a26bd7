/*
 * Sends cash-out events as local broadcasts and hosts the receiver and dialogs that consume them;
 * all state lives in static fields shared by every caller. The three send methods each broadcast
 * an intent with action "cash_out_callback_action" and an "event_type" extra, and
 * registerCashOutReceiver listens for that action with one CashOutReceiver. A listener passed to
 * setCashOutStateListener reaches only a receiver that is already registered, so registration has
 * to come first. The dialog side either launches ZeusDialogActivity or builds a CashOutDialog on a
 * given activity, and a static flag allows one such dialog at a time.
 */
package com.zeus.core.impl.cashout2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zeus.cash.api.OnCashOutStateListener;
import com.zeus.cash.api.entity.CashOutItemInfo;
import com.zeus.cash.impl.ifc.ICashOutUIAdListener;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.cashmain.CashOutDialog;
import com.zeus.core.impl.cashout4.CashOutReceiver;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;

public abstract class CashOutManager {

    private static final String LOG_TAG = com.zeus.core.impl.cashout.CashOutManager.class.getName();

    /**
     * Null means no receiver is registered; register and unregister use it to decide whether to
     * act.
     */
    public static CashOutReceiver cashOutReceiver;

    /**
     * Kept so unregisterCashOutReceiver can reach the LocalBroadcastManager the receiver was
     * registered with.
     */
    private static Context registeredContext;

    /**
     * Broadcasts the success event with the item and order id, the same extras the start event
     * carries.
     */
    public static void sendCashOutSuccess(Context context, CashOutItemInfo cashOutItemInfo, String orderId) {
        Intent intent = new Intent();
        intent.setAction("cash_out_callback_action");
        intent.putExtra("event_type", "cash_out_success");
        intent.putExtra("extra_cash_out_info", cashOutItemInfo);
        intent.putExtra("extra_cash_out_order_id", orderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerCashOutReceiver(Context context) {
        // The context is stored even when the method returns early, so unregister uses whichever
        // context was passed last.
        registeredContext = context;
        // A null context skips registration, and a receiver that already exists makes repeat calls
        // do nothing, so this method registers at most one receiver.
        if (registeredContext == null
                || cashOutReceiver != null) {
            return;
        }
        cashOutReceiver = new CashOutReceiver();
        IntentFilter cashOutFilter = new IntentFilter();
        cashOutFilter.addAction("cash_out_callback_action");
        LocalBroadcastManager.getInstance(registeredContext).registerReceiver(cashOutReceiver, cashOutFilter);
        LogUtils.d(LOG_TAG, "[cash out listener receiver register] ");
    }

    /**
     * Unregisters only when both a context and a receiver exist. The receiver field is cleared
     * either way, so the next register call builds a new receiver, which has no listener until one
     * is set again.
     */
    public static void unregisterCashOutReceiver() {
        if (registeredContext != null
                && cashOutReceiver != null) {
            LocalBroadcastManager.getInstance(registeredContext).unregisterReceiver(cashOutReceiver);
            LogUtils.d(LOG_TAG, "[cash out listener receiver unregister] ");
        }
        cashOutReceiver = null;
    }

    /**
     * When no receiver is registered, the listener is dropped without notice.
     */
    public static void setCashOutStateListener(OnCashOutStateListener listener) {
        if (cashOutReceiver != null) {
            cashOutReceiver.setListener(listener);
        }
    }

    public static void sendCashOutRequestStart(Context context, CashOutItemInfo cashOutItemInfo, String orderId) {
        Intent intent = new Intent();
        intent.setAction("cash_out_callback_action");
        intent.putExtra("event_type", "cash_out_request_start");
        intent.putExtra("extra_cash_out_info", cashOutItemInfo);
        intent.putExtra("extra_cash_out_order_id", orderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Like the other events, but it adds "extra_code" and "extra_msg" so the receiver can report
     * why the cash-out failed.
     */
    public static void sendCashOutFailed(Context context, int errorCode, String msg, CashOutItemInfo cashOutItemInfo, String orderId) {
        Intent intent = new Intent();
        intent.setAction("cash_out_callback_action");
        intent.putExtra("event_type", "cash_out_failed");
        intent.putExtra("extra_cash_out_info", cashOutItemInfo);
        intent.putExtra("extra_cash_out_order_id", orderId);
        intent.putExtra("extra_code", errorCode);
        intent.putExtra("extra_msg", msg);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void showCashOutDialog(int totalMoney, ArrayList<CashOutItemInfo> cashOutItemList) {
        // Uses the SDK's stored context, not an activity, and shows nothing when that context is
        // null.
        Context context = ZeusSDK.getInstance().getContext();
        if (context != null) {
            Intent intent = new Intent();
            intent.setClass(context, ZeusDialogActivity.class);
            intent.putExtra("DIALOG_TYPE", 106);
            intent.putExtra("CASH_OUT_AMOUNT", totalMoney);
            intent.putParcelableArrayListExtra("CASH_OUT_ITEM_LIST", cashOutItemList);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * True from the moment showDialog creates a dialog until that dialog calls its finish
     * callback.
     */
    private static boolean dialogShowing;

    public static void showDialog(Activity activity, int totalMoney, ArrayList<CashOutItemInfo> cashOutInfos) {
        showDialog(activity, totalMoney, cashOutInfos, null);
    }

    /**
     * While a dialog is showing, further calls are ignored and their finishListener never runs. If
     * a dialog never calls onFinish, the flag stays true and no later dialog can open.
     */
    public static void showDialog(Activity activity, int totalMoney, ArrayList<CashOutItemInfo> cashOutInfos, final OnFinishListener finishListener) {
        if (!dialogShowing) {
            dialogShowing = true;
            // uiAdListener is read here at construction, so it must be set before this call to
            // reach this dialog.
            CashOutDialog dialog = new CashOutDialog(activity, totalMoney, cashOutInfos, uiAdListener, new OnFinishListener() {
                @Override
                public void onFinish() {
                    // The caller's listener runs before the flag is cleared, so a showDialog call
                    // made inside that callback is still ignored.
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                    dialogShowing = false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Held until replaced. It is handed to each new CashOutDialog and may be null if never set.
     */
    private static ICashOutUIAdListener uiAdListener;

    public static void setUiAdListener(ICashOutUIAdListener listener) {
        uiAdListener = listener;
    }
}
