/*
 * Routes in-app payment requests from the game to a pay plugin found through ServiceManager, and
 * reconciles paid orders afterwards. PayManager is a lazily created singleton. init must run
 * first: it opens the order database, which release closes, and restores cached product id info.
 * pay validates the PayParams, sends analytics, converts the price to fen and hands the request to
 * the plugin. queryPayOrderInfo collects paid orders from the plugin, or verifies locally stored
 * orders with the server, and marks delivered records state 3 in PayOrderDatabase. The remaining
 * methods confirm orders, query the server and upload results, and many of them deliver results
 * through ZeusSDK.runOnMainThread.
 */
package com.zeus.core.impl.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.net.CheckOrderCallback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.paydb.PayOrderDatabase;
import com.zeus.core.impl.paycache2.PayOrderCache;
import com.zeus.core.impl.payorder.PayOrderResultTask;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.security.SecurityChecker;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.paydialog.PayDisableDialog;
import com.zeus.core.impl.device.TestDeviceHelper;
import com.zeus.core.impl.user.UserSourceManager;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.api.OnCheckPayOrderResultListener;
import com.zeus.pay.api.OnPayListener;
import com.zeus.pay.api.OnQueryPayOrderListener;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.api.entity.PayOrderResult;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.IPayService;
import com.zeus.pay.impl.ifc.OnQueryPayOrderInfoListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.CheckOrderResult;
import com.zeus.pay.impl.ifc.entity.ProductIdInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds the pay plugin and the dialog shown while payment is switched off; callers
 * reach it only through getInstance.
 */
public class PayManager {

    private static final String TAG = "com.zeus.core.impl.pay.PayManager";

    /**
     * Created on the first getInstance call under LOCK and never reset, so the plugin lookup in
     * the constructor runs once.
     */
    private static PayManager instance;
    private static final Object LOCK = new Object();

    /**
     * Set once in the constructor and left null when the pay_service entry is missing or is not an
     * IPayService. Every path that uses it checks for null and then fails or returns null instead.
     */
    private IPayService payService;

    /**
     * Raw list of ProductIdInfo parsed by fastjson. It stays null until init restores the cached
     * JSON or loadProductIdInfo succeeds, and each load replaces the whole list.
     */
    private List productIdInfoList;

    /**
     * Reused disable dialog and, below, the activity it was built for. Both are read and written
     * only inside pay's main-thread runnable.
     */
    private PayDisableDialog payDialog;

    private Activity payDialogActivity;

    /**
     * Looks the plugin up by the key pay_service. A service of another type is only logged, not
     * treated as an error.
     */
    private PayManager() {
        IService service = ServiceManager.getInstance().getService("pay_service");
        LogUtils.d(TAG, "[pay init] " + service);
        if (service instanceof IPayService) {
            payService = (IPayService) service;
        }
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from building two managers.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Counterpart of init; it only closes the order database and leaves the plugin and the cached
     * product list in place.
     */
    public void release() {
        PayOrderDatabase.getInstance().close();
    }

    /**
     * Opens the order database synchronously, so it is ready before this returns. It then posts a
     * read of the product id JSON that loadProductIdInfo saved on an earlier run. A missing or
     * empty cache entry leaves productIdInfoList as it was.
     */
    public void init(Context context) {
        PayOrderDatabase.getInstance().init(context);
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String content = ZeusCache.getInstance().getString("zeus_pay_product_id_info");
                if (!TextUtils.isEmpty(content)) {
                    productIdInfoList = JSON.parseArray(content, ProductIdInfo.class);
                    LogUtils.d(TAG, "[loadProductIdInfo from cache] " + productIdInfoList);
                }
            }
        });
    }

    /**
     * Every step runs inside runOnMainThread, so the dialog can be shown and each listener
     * callback arrives on the main thread. The checks run in a fixed order and the first failure
     * wins: it appends a log line, calls onPayFailed and stops. The listener may be null, in which
     * case a failure is only logged.
     */
    public void pay(final Activity activity, final PayParams payParams, final OnPayListener payListener) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (payParams != null) {
                    LogUtils.d(TAG, "[pay] " + payParams);

                    // A missing switch key counts as enabled, and only a stored true blocks
                    // payment. The failure is reported before the dialog is shown, and nothing
                    // else in pay runs because the rest sits in the else branch.
                    if (ZeusStorageManager.getInstance().containsKey("zeus_pay_switch_disable") && ZeusStorageManager.getInstance().getBoolean("zeus_pay_switch_disable")) {
                        final String message = "支付失败，不支持支付功能";
                        // Two classes named PayOrderCache appear here. The fully qualified
                        // paycache one receives appendLog and the pending-order calls. The
                        // imported paycache2 one is the database record type used in the query
                        // methods.
                        com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                        if (payListener != null) {
                            payListener.onPayFailed(12003, message);
                        }
                        // One dialog is kept and reused while pay is called from the same
                        // activity, and rebuilt when the activity changes. isShowing() prevents
                        // stacking a second copy when pay is called repeatedly.
                        if (payDialog == null || payDialogActivity != activity) {
                            payDialog = new PayDisableDialog(activity);
                            payDialogActivity = activity;
                        }
                        if (!payDialog.isShowing()) {
                            payDialog.show();
                        }

                    } else {
                        // productId is required. Each validation failure below reports code 12004
                        // with the whole PayParams printed in the message.
                        if (TextUtils.isEmpty(payParams.getProductId())) {
                            final String message = "msg=[支付参数错误，productId字段为空]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // Digits only, at least one of them: 1001 passes, while vip1 or "10 01"
                        // fails.
                        if (!payParams.getProductId().matches("[0-9]+")) {
                            final String message = "msg=[支付参数错误，productId字段非纯数字]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        if (TextUtils.isEmpty(payParams.getProductName())) {
                            final String message = "msg=[支付参数错误，productName字段为空]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // The name is rejected if any single listed character appears anywhere.
                        // The set includes a plain space, ASCII punctuation, full-width
                        // parentheses, the middle dot and the ideographic comma. Example: "Gold
                        // Pack" fails on its space, while GoldPack passes.
                        if (payParams.getProductName().matches(".*[\\#\\'\\&\\/\\?\\$\\^\\*\\:）（\\<\\>\\,\\\\\\|\\%\\+\\!\\-\\=\\)\\(\\@\\`·、\\.\\;\\}\\{\\[\\]\\ ]+.*")) {
                            final String message = "msg=[支付参数错误，productName字段包含特殊字符]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // productDesc gets the same two checks as productName: it must be present,
                        // and it must not contain any character from the same set.
                        if (TextUtils.isEmpty(payParams.getProductDesc())) {
                            final String message = "msg=[支付参数错误，productDesc字段为空]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        if (payParams.getProductDesc().matches(".*[\\#\\'\\&\\/\\?\\$\\^\\*\\:）（\\<\\>\\,\\\\\\|\\%\\+\\!\\-\\=\\)\\(\\@\\`·、\\.\\;\\}\\{\\[\\]\\ ]+.*")) {
                            final String message = "msg=[支付参数错误，productDesc字段包含特殊字符]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // Checked on the raw value before unit conversion, so zero or a negative
                        // price is rejected whether it is given in yuan or fen.
                        if (payParams.getPrice() <= 0) {
                            final String message = "msg=[支付参数错误，price字段必须大于0]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // orderId is optional. When it is given, it may contain only letters,
                        // digits and underscores, so order_7 passes and order-7 fails.
                        if (!TextUtils.isEmpty(payParams.getOrderId()) && !payParams.getOrderId().matches("[0-9a-zA-Z_]+")) {
                            final String message = "msg=[支付参数错误，orderId字段只可以包含数字、英文字母大小写和下划线]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // The length limit applies after the character check, so 33 otherwise
                        // valid characters still fail.
                        if (!TextUtils.isEmpty(payParams.getOrderId()) && payParams.getOrderId().length() > 32) {
                            final String message = "msg=[支付参数错误，orderId字段长度不能超过32个字符]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // developerPayload is optional and capped at 64 characters, with no
                        // restriction on which characters it uses.
                        if (!TextUtils.isEmpty(payParams.getDeveloperPayload()) && payParams.getDeveloperPayload().length() > 64) {
                            final String message = "msg=[支付参数错误，developerPayload字段长度不能超过64个字符]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // The game_call_pay event is sent once the field checks pass but before
                        // the security and minor-payment checks. It is therefore recorded even for
                        // calls that those checks later reject.
                        PayEvent event = new PayEvent();
                        event.setPayPlatform(getPayPlatform2());
                        event.setPayEvent("game_call_pay");
                        event.setPayScene(payParams.getPayScene());
                        event.setProductCategory(payParams.getProductCategory());
                        event.setProductId(payParams.getProductId());
                        event.setProductName(payParams.getProductName());
                        event.setProductDesc(payParams.getProductDesc());
                        // The analytics price is always in fen: a null or yuan unit is multiplied
                        // by 100, so 6 yuan is logged as 600.
                        event.setPrice(payParams.getUnit() == PayParams.UNIT.RMB_FEN ? payParams.getPrice() : (payParams.getPrice() * 100));
                        event.setBuyNum(1);
                        // The zeus order id falls back to an empty string, while the game order id
                        // field keeps whatever orderId holds, possibly null.
                        event.setZeusOrderId(!TextUtils.isEmpty(payParams.getOrderId()) ? payParams.getOrderId() : "");
                        event.setGameOrderId(payParams.getOrderId());
                        event.setChannelOrderId("");
                        event.setExtraMessage(payParams.getDeveloperPayload());
                        ChannelPayAnalytics.analytics(event);

                        // Normalises the caller's PayParams in place: a null unit is treated as
                        // yuan, and a yuan price becomes fen, so 6 becomes 600 with unit RMB_FEN.
                        // Because the unit is rewritten, passing the same object to pay again does
                        // not multiply the price a second time.
                        PayParams.UNIT unit = payParams.getUnit() != null ? payParams.getUnit() : PayParams.UNIT.RMB_YUAN;
                        if (unit == PayParams.UNIT.RMB_YUAN) {
                            int price = payParams.getPrice();
                            payParams.setUnit(PayParams.UNIT.RMB_FEN);
                            payParams.setPrice(price * 100);
                        }

                        // Runs after the conversion, so SecurityChecker sees the fen price and
                        // unit.
                        if (!SecurityChecker.isPriceValid(payParams)) {
                            final String message = "msg=[支付参数错误，支付异常]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12004, message);
                            }
                            return;
                        }

                        // Divides back to yuan as a float for the minor-payment limit, so 600 fen
                        // is checked as 6.0. This rejection reports 12003 rather than 12004.
                        if (!IndulgenceManager.checkPayAllowed(payParams.getPrice() / 100f)) {
                            final String message = "msg=[支付失败，未成年人支付限制]，PayParams=[" + payParams + "]";
                            com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                            if (payListener != null) {
                                payListener.onPayFailed(12003, message);
                            }
                            return;
                        }

                        // Free-pay mode completes the purchase locally without the plugin. The
                        // order is added to the pending list and onPaySuccess fires without a zeus
                        // or channel order id. All of this, including the UserSourceManager
                        // payment record, is skipped when the listener is null.
                        if (PlatformParams.isFreePay()) {
                            if (payListener != null) {
                                PayOrderInfo payOrderInfo = new PayOrderInfo();
                                payOrderInfo.setOrderId(payParams.getOrderId());
                                payOrderInfo.setProductId(payParams.getProductId());
                                payOrderInfo.setProductName(payParams.getProductName());
                                payOrderInfo.setDeveloperPayload(payParams.getDeveloperPayload());
                                com.zeus.core.impl.paycache.PayOrderCache.addPendingOrder(payOrderInfo);
                                payListener.onPaySuccess(payOrderInfo);
                                UserSourceManager.addPayment(payParams.getPrice());
                            }

                        } else {
                            if (payService != null) {
                                // Test mode: replace the price with a small amount depending on the pay platform
                                if (PlatformParams.isTestPrice() || TestDeviceHelper.isTestDevice()) {
                                    // The override replaces the already validated fen price, so
                                    // the security and minor-payment checks above saw the real
                                    // amount. The first name group gets 10 fen and the second 100;
                                    // any other name, or a missing platform, gets 1. The second
                                    // group matches some names with contains, so any platform name
                                    // holding those substrings falls into it.
                                    String payPlat = getPayPlatform2();
                                    int price = 100;
                                    if (!TextUtils.isEmpty(payPlat)) {
                                        if (payPlat.equals("chaos") || payPlat.equals("taptap")
                                                || payPlat.equals("ysdk")) {
                                            price = 10;
                                        } else if (payPlat.equals("iqiyi") || payPlat.contains("m4399")
                                                || payPlat.contains("qihoo") || payPlat.equals("xiaomi")) {
                                            price = 100;
                                        } else {
                                            price = 1;
                                        }
                                    } else {
                                        price = 1;
                                    }

                                    payParams.setPrice(price);
                                }

                                // From here the plugin owns the order and reports to payListener
                                // itself.
                                payService.pay(payParams, payListener);

                            } else {
                                // No plugin was found in the constructor; this is reported with
                                // code 12003.
                                final String message = "msg=[未找到支付插件，请联系技术]，PayParams=[" + payParams + "]";
                                com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                                if (payListener != null) {
                                    payListener.onPayFailed(12003, message);
                                }
                            }
                        }
                    }
                } else {
                    // A null PayParams is only reported, and the message prints it as null.
                    final String message = "msg=[支付失败，支付参数为空]，PayParams=[" + payParams + "]";
                    com.zeus.core.impl.paycache.PayOrderCache.appendLog(message);
                    if (payListener != null) {
                        payListener.onPayFailed(12004, message);
                    }
                }
            }
        });
    }

    /**
     * Reconciles orders that were paid but not yet delivered. A plugin success goes through
     * onQuerySuccess below. A plugin failure falls back to the newest local order at state 1,
     * then, if the report-complete switch is on, to the newest at state 0, and verifies that order
     * with the server. Delivered records are set to state 3, so orders that have a local record
     * are not returned again.
     */
    public void queryPayOrderInfo(final OnQueryPayOrderListener queryListener) {
        LogUtils.d(TAG, "[queryPayOrderInfo] ");
        if (payService != null) {
            payService.queryPayOrderInfo(new OnQueryPayOrderInfoListener() {
                @Override
                public void onQueryFailed(final int code, final String message) {
                    LogUtils.w(TAG, "[onQueryFailed] code=" + code + ",msg=" + message);

                    ZeusSDK.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the single newest state-1 order is checked per query; older
                            // ones wait for later calls.
                            final PayOrderCache cachedOrder = PayOrderDatabase.getInstance().queryLatestPayOrderByState(1);

                            if (cachedOrder != null) {
                                PayOrderResultTask task = new PayOrderResultTask(cachedOrder.getZeusOrderId(), cachedOrder.getProductId(), 1, new CheckOrderCallback() {
                                    // Verification failure deletes the local record, so the next
                                    // query does not pick the same order again. The failure is
                                    // wrapped under 12001, with the task's own code inside the
                                    // message.
                                    @Override
                                    public void onFailed(int code, String message) {
                                        ZeusSDK.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                PayOrderDatabase.getInstance().deletePayOrder(cachedOrder);
                                            }
                                        });

                                        if (queryListener != null) {
                                            queryListener.onQueryFailed(12001, "code=" + code + ",msg=" + message);
                                        }
                                    }

                                    // Rebuilds the order from the stored record, taking only the
                                    // paid amount from the server result. It then sends both the
                                    // query and pay success events, as the channel path does.
                                    @Override
                                    public void onSuccess(CheckOrderResult resultModel) {
                                        List<PayOrderInfo> payOrderInfoList = new ArrayList<PayOrderInfo>();
                                        PayOrderInfo payOrderInfo = new PayOrderInfo();
                                        payOrderInfo.setOrderId(cachedOrder.getGameOrderId());
                                        payOrderInfo.setZeusOrderId(cachedOrder.getZeusOrderId());
                                        payOrderInfo.setChannelOrderId(cachedOrder.getChannelOrderId());
                                        payOrderInfo.setProductId(cachedOrder.getProductId());
                                        payOrderInfo.setProductName(cachedOrder.getProductName());
                                        payOrderInfo.setDeveloperPayload(cachedOrder.getDeveloperPayload());
                                        payOrderInfo.setPayAmount(resultModel.getPayAmount());
                                        payOrderInfoList.add(payOrderInfo);

                                        trackPayEvent("channel_query_success", payOrderInfo, cachedOrder);
                                        trackPayEvent("channel_pay_success", payOrderInfo, cachedOrder);

                                        // The state change is posted while the listener is called
                                        // straight away, so the listener may run before the record
                                        // is marked state 3.
                                        ZeusSDK.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                cachedOrder.setPurchaseState(3);
                                                PayOrderDatabase.getInstance().updatePayOrder(cachedOrder);
                                            }
                                        });

                                        LogUtils.d(TAG, "[onQuerySuccess return] " + payOrderInfoList);
                                        if (queryListener != null) {
                                            queryListener.onQuerySuccess(payOrderInfoList);
                                        }
                                    }
                                });
                                task.start(false);

                            } else {
                                // Second fallback, used only when the switch is stored as true:
                                // the newest state-0 order is verified the same way.
                                if (ZeusStorageManager.getInstance().containsKey("zeus_pay_switch_game_report_order_complete") && ZeusStorageManager.getInstance().getBoolean("zeus_pay_switch_game_report_order_complete")) {
                                    final PayOrderCache payOrderCache = PayOrderDatabase.getInstance().queryLatestPayOrderByState(0);

                                    if (payOrderCache != null) {
                                        PayOrderResultTask task = new PayOrderResultTask(payOrderCache.getZeusOrderId(), payOrderCache.getProductId(), 1, new CheckOrderCallback() {
                                            @Override
                                            public void onFailed(int code, String message) {
                                                ZeusSDK.getInstance().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Same rule as the state-1 branch: a record that
                                                        // fails verification is removed.
                                                        PayOrderDatabase.getInstance().deletePayOrder(payOrderCache);
                                                    }
                                                });

                                                if (queryListener != null) {
                                                    queryListener.onQueryFailed(12001, "code=" + code + ",msg=" + message);
                                                }
                                            }

                                            @Override
                                            public void onSuccess(CheckOrderResult resultModel) {
                                                List<PayOrderInfo> payOrderInfoList = new ArrayList<PayOrderInfo>();
                                                PayOrderInfo payOrderInfo = new PayOrderInfo();
                                                payOrderInfo.setOrderId(payOrderCache.getGameOrderId());
                                                payOrderInfo.setZeusOrderId(payOrderCache.getZeusOrderId());
                                                payOrderInfo.setChannelOrderId(payOrderCache.getChannelOrderId());
                                                payOrderInfo.setProductId(payOrderCache.getProductId());
                                                payOrderInfo.setProductName(payOrderCache.getProductName());
                                                payOrderInfo.setDeveloperPayload(payOrderCache.getDeveloperPayload());
                                                payOrderInfo.setPayAmount(resultModel.getPayAmount());
                                                payOrderInfoList.add(payOrderInfo);

                                                // Unlike the state-1 branch, only
                                                // channel_query_success is tracked here.
                                                trackPayEvent("channel_query_success", payOrderInfo, payOrderCache);

                                                ZeusSDK.getInstance().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        payOrderCache.setPurchaseState(3);
                                                        PayOrderDatabase.getInstance().updatePayOrder(payOrderCache);
                                                    }
                                                });

                                                LogUtils.d(TAG, "[onQuerySuccess return] " + payOrderInfoList);
                                                if (queryListener != null) {
                                                    queryListener.onQuerySuccess(payOrderInfoList);
                                                }
                                            }
                                        });
                                        task.start(false);

                                    } else {
                                        // There is nothing local to verify, so the plugin's own
                                        // code and message are passed on under 12001 on the main
                                        // thread.
                                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (queryListener != null) {
                                                    queryListener.onQueryFailed(12001, "code=" + code + ",msg=" + message);
                                                }
                                            }
                                        });
                                    }

                                } else {
                                    // Same report when the switch is off or missing.
                                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (queryListener != null) {
                                                queryListener.onQueryFailed(12001, "code=" + code + ",msg=" + message);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }

                @Override
                public void onQuerySuccess(final List<ChannelPayResult> channelResultList) {
                    LogUtils.d(TAG, "[onQuerySuccess] " + channelResultList);
                    // A null or empty list skips all database work and reports failure straight
                    // away.
                    if (channelResultList != null && !channelResultList.isEmpty()) {
                        ZeusSDK.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Filled inside the posted runnable and handed to the main-thread
                                // runnable once the loop ends.
                                final List<PayOrderInfo> payOrderInfoList = new ArrayList<PayOrderInfo>();

                                for (ChannelPayResult channelPayResult : channelResultList) {
                                    // Each channel result is matched to its local record by zeus
                                    // order id.
                                    PayOrderCache payOrderCache = PayOrderDatabase.getInstance().queryPayOrderByZeusOrderId(channelPayResult.getZeusOrderId());

                                    // An order is reported only when no local record exists or its
                                    // record is at state 1. Records in any other state, such as
                                    // the 3 set below, are skipped.
                                    if (payOrderCache == null || (payOrderCache.getPurchaseState() == 1)) {
                                        PayOrderInfo payOrderInfo = new PayOrderInfo();
                                        payOrderInfo.setOrderId(channelPayResult.getOrderId());
                                        payOrderInfo.setZeusOrderId(channelPayResult.getZeusOrderId());
                                        payOrderInfo.setChannelOrderId(channelPayResult.getChannelOrderId());
                                        payOrderInfo.setProductId(channelPayResult.getProductId());
                                        payOrderInfo.setProductName(channelPayResult.getProductName());
                                        payOrderInfo.setDeveloperPayload(channelPayResult.getDeveloperPayload());
                                        payOrderInfo.setPayAmount(channelPayResult.getPrice());

                                        payOrderInfoList.add(payOrderInfo);
                                        // Each reported order is also uploaded to the server; the
                                        // upload result is only logged.
                                        uploadChannelPayResult(channelPayResult);
                                        trackPayEvent("channel_query_success", payOrderInfo, payOrderCache);
                                        trackPayEvent("channel_pay_success", payOrderInfo, payOrderCache);

                                        // Only orders with a local record can be marked state 3.
                                        if (payOrderCache != null) {
                                            payOrderCache.setPurchaseState(3);
                                            PayOrderDatabase.getInstance().updatePayOrder(payOrderCache);
                                        }
                                    }
                                }

                                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If every channel result was filtered out, the listener
                                        // gets a failure rather than an empty list.
                                        if (!payOrderInfoList.isEmpty()) {
                                            if (queryListener != null) {
                                                queryListener.onQuerySuccess(payOrderInfoList);
                                                LogUtils.d(TAG, "[onQuerySuccess return] " + payOrderInfoList);
                                            }

                                        } else {
                                            if (queryListener != null) {
                                                queryListener.onQueryFailed(12001, "PayOrderInfo is null");
                                            }
                                        }
                                    }
                                });
                            }
                        });

                    } else {
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (queryListener != null) {
                                    queryListener.onQueryFailed(12001, "PayOrderInfo is null");
                                }
                            }
                        });
                    }
                }
            });

        } else {
            // No plugin: reported with code 12002 on the main thread.
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (queryListener != null) {
                        queryListener.onQueryFailed(12002, "channel pay plugin is null.");
                    }
                }
            });
        }
    }

    /**
     * Builds one analytics event from the order info. When a local record exists, it adds scene,
     * category, description and price from that record; without a record, the event carries no
     * price. The record's timestamp is copied only for channel_pay_success. An empty event name or
     * a null info sends nothing.
     */
    private void trackPayEvent(String eventName, PayOrderInfo payOrderInfo, PayOrderCache payOrderCache) {
        if (!TextUtils.isEmpty(eventName) && payOrderInfo != null) {
            PayEvent event = new PayEvent();
            event.setPayPlatform(getPayPlatform2());
            event.setPayEvent(eventName);
            event.setProductName(payOrderInfo.getProductName());
            event.setProductId(payOrderInfo.getProductId());
            event.setBuyNum(1);
            event.setZeusOrderId(payOrderInfo.getZeusOrderId());
            event.setGameOrderId(payOrderInfo.getOrderId());
            event.setChannelOrderId(payOrderInfo.getChannelOrderId());
            event.setExtraMessage(payOrderInfo.getDeveloperPayload());

            if (payOrderCache != null) {
                if (eventName.equals("channel_pay_success")) {
                    event.setTimestamp(payOrderCache.getTimestamp());
                }
                event.setPayScene(payOrderCache.getPayScene());
                event.setProductCategory(payOrderCache.getProductCategory());
                event.setProductDesc(payOrderCache.getProductDesc());
                event.setPrice(payOrderCache.getPrice());
            }

            ChannelPayAnalytics.analytics(event);
        }
    }

    /**
     * Removes the order from the pending list synchronously. It then posts the cp_success
     * analytics and the state-3 update, and forwards the call to the plugin without waiting for
     * them. The success flag is only passed through to the plugin.
     */
    public void reportOrderComplete(final PayOrderInfo payOrderInfo, final boolean success) {
        LogUtils.d(TAG, "[reportOrderComplete] ");
        if (payOrderInfo != null) {
            com.zeus.core.impl.paycache.PayOrderCache.removePendingOrder(payOrderInfo);

            ZeusSDK.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    PayEvent event = new PayEvent();
                    event.setPayPlatform(getPayPlatform2());
                    event.setPayEvent("cp_success");
                    event.setBuyNum(1);
                    event.setProductId(payOrderInfo.getProductId());
                    event.setProductName(payOrderInfo.getProductName());

                    event.setZeusOrderId(payOrderInfo.getZeusOrderId());
                    event.setChannelOrderId(payOrderInfo.getChannelOrderId());
                    event.setExtraMessage(payOrderInfo.getDeveloperPayload());

                    // The event is sent only when a local record is found. Record fields then
                    // replace the product id, name and payload taken from payOrderInfo. Without a
                    // record, neither the event nor the state change happens.
                    PayOrderCache payOrderCache = PayOrderDatabase.getInstance().queryPayOrderByZeusOrderId(payOrderInfo.getZeusOrderId());
                    LogUtils.d(TAG, "[reportOrderComplete] PayOrderCacheModel=" + payOrderCache);
                    if (payOrderCache != null) {
                        event.setPayScene(payOrderCache.getPayScene());
                        event.setProductCategory(payOrderCache.getProductCategory());
                        event.setProductId(payOrderCache.getProductId());
                        event.setProductName(payOrderCache.getProductName());
                        event.setProductDesc(payOrderCache.getProductDesc());
                        event.setPrice(payOrderCache.getPrice());
                        event.setGameOrderId(payOrderCache.getGameOrderId());
                        event.setExtraMessage(payOrderCache.getDeveloperPayload());

                        ChannelPayAnalytics.analytics(event);

                        payOrderCache.setPurchaseState(3);
                        PayOrderDatabase.getInstance().updatePayOrder(payOrderCache);
                    }
                }
            });

            // Called whether or not a local record exists.
            if (payService != null) {
                payService.reportOrderComplete(payOrderInfo, success);
            }
        } else {
            LogUtils.w(TAG, "[reportOrderComplete] payOrderInfo is null");
        }
    }

    /**
     * Builds the server report from the channel result plus SDK identity fields. Both price and
     * payAmount carry getPrice. The zeus id goes in orderId, while the game's own id goes in
     * devOrderId.
     */
    public void uploadChannelPayResult(final ChannelPayResult channelPayResult) {
        if (channelPayResult != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channelId", ZeusSDK.getInstance().getChannelId())
                        .put("orderId", channelPayResult.getZeusOrderId())
                        .put("devOrderId", channelPayResult.getOrderId())
                        .put("appKey", ZeusSDK.getInstance().getAppKey())
                        .put("channel", ZeusSDK.getInstance().getChannelName())
                        .put("payPlat", ZeusSDK.getInstance().getPayPlatform())
                        .put("productId", channelPayResult.getProductId())
                        .put("productName", channelPayResult.getProductName())
                        .put("price", channelPayResult.getPrice())
                        .put("payAmount", channelPayResult.getPrice())
                        .put("notifyUrl",ZeusSDK.getInstance().getNotifyUrl())
                        .put("extra", channelPayResult.getDeveloperPayload())
                        .put("channelOrderId", channelPayResult.getChannelOrderId())
                        .put("ext", channelPayResult.getExtraInfo());

                // Both outcomes are only logged; nothing is retried here.
                uploadPayOrderInfo(jsonObject.toString(), new RequestCallback() {
                    @Override
                    public void onFailed(int code, String message) {
                        LogUtils.w(TAG, "[uploadPayOrderInfo onFailed] code=" + code + ",msg=" + message);
                    }

                    @Override
                    public void onSuccess(String data) {
                        LogUtils.d(TAG, "[uploadPayOrderInfo onSuccess] " + data);
                    }
                });

            } catch (JSONException e) {
                // A JSON failure skips the upload entirely.
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps ServerApi so both outcomes are delivered on the main thread. Server failures become
     * code -2 with the server message. Empty content fails with -1 without any request being made.
     */
    public void uploadPayOrderInfo(final String orderInfoContent, final RequestCallback requestCallback) {
        LogUtils.d(TAG, "[uploadPayOrderInfo] " + orderInfoContent);
        if (!TextUtils.isEmpty(orderInfoContent)) {
            ServerApi.uploadPayOrderInfo(orderInfoContent, new RequestCallback() {
                @Override
                public void onFailed(int code, final String message) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestCallback != null) {
                                requestCallback.onFailed(-2, "[uploadPayOrderInfo failed] " + message);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(final String data) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (requestCallback != null) {
                                requestCallback.onSuccess(data);
                            }
                        }
                    });
                }
            });

        } else {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (requestCallback != null) {
                        requestCallback.onFailed(-1, "[uploadPayOrderInfo failed] order info is null");
                    }
                }
            });
        }
    }

    /**
     * Fetches product id info for the current pay platform. On success, the list in memory is
     * replaced at once, and the raw JSON is then saved so init can restore it on the next start.
     * An empty response changes nothing, and failures are only logged.
     */
    public void loadProductIdInfo() {
        ServerApi.loadProductIdInfo(ZeusSDK.getInstance().getPayPlatform(), new RequestCallback() {
            @Override
            public void onFailed(int code, String message) {
                LogUtils.w(TAG, "[loadProductIdInfo failed] code=" + code + ",msg=" + message);
            }

            @Override
            public void onSuccess(final String data) {
                if (!TextUtils.isEmpty(data)) {
                    productIdInfoList = JSON.parseArray(data, ProductIdInfo.class);
                    LogUtils.d(TAG, "[loadProductIdInfo success] " + productIdInfoList);

                    ZeusSDK.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            ZeusCache.getInstance().saveString("zeus_pay_product_id_info", data);
                        }
                    });
                }
            }
        });
    }

    /**
     * The network is checked first, so an offline call fails with -4 even when orderId is empty.
     * An empty orderId gives 12005 without a request, and a server failure also gives 12005 with
     * the server code inside the message. Every callback is delivered on the main thread.
     */
    public void queryOrderResult(final String orderId, final String productId, final CheckOrderCallback resultCallback) {
        LogUtils.d(TAG, "[queryOrderResult] orderId=" + orderId + ", productId=" + productId);
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext());

        if (networkAvailable) {
            if (!TextUtils.isEmpty(orderId)) {
                ServerApi.checkPayResult(orderId, productId, new CheckOrderCallback() {
                    @Override
                    public void onFailed(final int code, final String message) {
                        LogUtils.w(TAG, "[queryOrderResult failed] code=" + code + ",msg=" + message);

                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resultCallback != null) {
                                    resultCallback.onFailed(12005, "[queryOrderResult failed] code=[" + code + "],msg=[" + message + "]");
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final CheckOrderResult resultModel) {
                        LogUtils.d(TAG, "[queryOrderResult success] " + resultModel);

                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resultCallback != null) {
                                    resultCallback.onSuccess(resultModel);
                                }
                            }
                        });
                    }
                });

            } else {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onFailed(12005, "[queryOrderResult failed] order id is null");
                        }
                    }
                });
            }

        } else {
            final String message = "[queryOrderResult failed] network unavailable";
            LogUtils.e(TAG, message);
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (resultCallback != null) {
                        resultCallback.onFailed(-4, message);
                    }
                }
            });
        }
    }

    /**
     * Looks up the local record to supply the productId, which is null when no record matches.
     * PayOrderResultTask then runs the server check, with 8 as its third argument. A success is
     * copied into a PayOrderResult for the listener, and failures pass the task's code and message
     * through unchanged.
     */
    public void checkPayOrderResult(final String orderId, final OnCheckPayOrderResultListener checkListener) {
        LogUtils.d(TAG, "[checkPayOrderResult] " + orderId);

        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                PayOrderCache payOrderCache = PayOrderDatabase.getInstance().queryPayOrderByZeusOrderId(orderId);
                final String productId = payOrderCache != null ? payOrderCache.getProductId() : null;

                PayOrderResultTask task = new PayOrderResultTask(orderId, productId, 8, new CheckOrderCallback() {
                    @Override
                    public void onFailed(int code, final String message) {
                        LogUtils.e(TAG, "[checkPayOrderResult onFailed] code=" + code + ",msg=" + message);

                        if (checkListener != null) {
                            checkListener.onCheckFailed(code, message);
                        }
                    }

                    @Override
                    public void onSuccess(final CheckOrderResult resultModel) {
                        LogUtils.d(TAG, "[checkPayOrderResult onSuccess] " + resultModel);

                        if (checkListener != null) {
                            PayOrderResult payOrderResult = new PayOrderResult();
                            payOrderResult.setOrderId(resultModel.getOrderId());
                            payOrderResult.setOrderTime(resultModel.getOrderTime());
                            payOrderResult.setProductId(resultModel.getProductId());
                            payOrderResult.setPayAmount(resultModel.getPayAmount());
                            payOrderResult.setTimestamp(resultModel.getTimestamp());
                            payOrderResult.setSign(resultModel.getSign());
                            checkListener.onCheckSuccess(payOrderResult);
                        }
                    }
                });
                task.start(false);
            }
        });
    }

    /**
     * Returns the plugin's platform name, or null when there is no plugin. pay and every analytics
     * event read it again on each call.
     */
    public String getPayPlatform2() {
        if (payService != null) {
            return payService.getPayPlatform();
        } else {
            return null;
        }
    }

    /**
     * Returns null until a product id list has been loaded, otherwise the field's own List.
     */
    public List getProductIdInfoList() {
        return productIdInfoList;
    }
}
