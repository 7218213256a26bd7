/*
 * Guards in-app payments in two ways. scheduleChecks runs a timer task every 6 seconds that posts
 * work to the SDK, reads the orders marked as check-failed from the payment database and, when the
 * failure pattern matches and a stored flag allows it, sends an analytics event, shows a toast and
 * exits the app. isPriceValid compares a requested price with product prices fetched by
 * loadProductIds; until that fetch succeeds, the price check passes every payment. All state lives
 * in static fields shared by every caller.
 */
package com.zeus.core.impl.security;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.device.TestDeviceHelper;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.login3.LoginStorage;
import com.zeus.core.impl.paycache2.OrderQueryRecord;
import com.zeus.core.impl.paydb.PayOrderDatabase;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.api.entity.PayParams;
import com.zeus.pay.impl.ifc.entity.ProductIdInfo;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class  SecurityChecker {
    private static final String TAG = "com.zeus.core.impl.security.SecurityChecker";

    /**
     * Timer and task are held statically so cancelChecks can stop an earlier schedule; a cancelled
     * Timer or TimerTask cannot be scheduled again, so both are nulled and rebuilt.
     */
    private static Timer checkTimer;
    private static TimerTask checkTimerTask;
    /**
     * Raw list holding ProductIdInfo objects parsed from the server response; it stays null until
     * loadProductIds succeeds and is replaced in full on each success.
     */
    private static List productIdInfos;

    public static void cancelChecks() {
        if (null != checkTimer) {
            checkTimer.cancel();
            checkTimer = null;
        }
        if (null != checkTimerTask) {
            checkTimerTask.cancel();
            checkTimerTask = null;
        }
    }

    public static void loadProductIds() {
        // On failure, or when the response body is empty, the previous list is kept unchanged.
        ServerApi.loadProductIdInfo("samsunggalaxy", new RequestCallback() {
            @Override
            public void onFailed(int i, String s) {
                LogUtils.w(TAG, "[loadProductIdInfo failed] code=" + i + ",msg=" + s);
            }

            @Override
            public void onSuccess(String s) {
                if (!TextUtils.isEmpty(s)) {
                    productIdInfos = JSON.parseArray(s, ProductIdInfo.class);
                    LogUtils.d(TAG, "[loadProductIdInfo success] " + productIdInfos);
                }
            }
        });
    }

    public static void scheduleChecks() {
        // Cancel current scheduled updates
        cancelChecks();
        // If necessary, start a new timer
        if (checkTimer == null) {
            checkTimer = new Timer();
        }
        if (checkTimerTask == null) {
            checkTimerTask = new TimerTask() {
                @Override
                public void run() {
                    ZeusSDK.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // When this stored flag is present and true, check-failed orders are
                            // cleared on every tick before they are queried.
                            if (ZeusStorageManager.getInstance().containsKey("iap_pay_security_exception_clear")
                                    && ZeusStorageManager.getInstance().getBoolean("iap_pay_security_exception_clear")) {
                                PayOrderDatabase.getInstance().clearCheckFailedOrders();
                            }
                            List<OrderQueryRecord> queryRecords = PayOrderDatabase.getInstance().queryCheckFailedOrders();
                            // Flag when two or more orders failed, or one was queried at least three times
                            boolean needFinish = false;
                            if (queryRecords != null && queryRecords.size() > 0) {
                                // Example: two failed orders with one query each trigger the flag;
                                // a single failed order triggers it only once its query count
                                // reaches 3.
                                if (queryRecords.size() >= 2) {
                                    needFinish = true;
                                }
                                for (OrderQueryRecord record : queryRecords) {
                                    if (record.getQueryCount() >= 3) {
                                        needFinish = true;
                                    }
                                }
                            }

                            // Debug builds and test devices are exempt, and enforcement also
                            // requires the iap_pay_security_check flag to be present and true.
                            if (needFinish && !PlatformParams.isDebug() && !TestDeviceHelper.isTestDevice()
                                    && ZeusStorageManager.getInstance().containsKey("iap_pay_security_check")
                                    && ZeusStorageManager.getInstance().getBoolean("iap_pay_security_check")) {
                                StringBuilder builder = new StringBuilder();
                                builder.append("[");
                                for (int i = 0; i < queryRecords.size(); i++) {
                                    OrderQueryRecord record = queryRecords.get(i);
                                    builder.append(record.toString());
                                    if (i < queryRecords.size() - 1) {
                                        builder.append(",");
                                    }
                                }
                                builder.append("]");
                                AnalyticsManager.getInstance().onExtraEvent("iap_exception", builder.toString(),
                                        "iap", "iap_exception");
                                // The toast and the app exit run together on the main thread after
                                // a 2000 ms delay, with exitApp called right after the toast in
                                // the same runnable.
                                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast("检测到您账号存在作弊行为！用户ID："
                                                + LoginStorage.getUserId() + "，如有疑问，请咨询官方客服微信号：demo_support");
                                        com.zeus.core.impl.utils.AppUtils.exitApp();
                                    }
                                }, 2000);
                            }
                        }
                    });

                }
            };
        }
        // Initial delay 0 runs the first check at once, then every 6000 ms; Timer.schedule with a
        // period uses fixed-delay timing, so a slow run pushes the next one back.
        checkTimer.schedule(checkTimerTask, 0, 6000);
    }

    /**
     * Returns false only when the price-check flag is on, products are loaded, the build is
     * neither debug nor a test device, a product id matches, and the requested price is below 90%
     * of the scaled catalog price.
     */
    public static boolean isPriceValid(PayParams payParams) {
        if (ZeusStorageManager.getInstance().containsKey("iap_pay_product_price_check") &&
                ZeusStorageManager.getInstance().getBoolean("iap_pay_product_price_check")) {
            if (null != payParams && null != productIdInfos) {
                for (Object productIdInfoObject : productIdInfos) {
                    ProductIdInfo productIdInfo = (ProductIdInfo) productIdInfoObject;
                    String productId = productIdInfo.getProductId();
                    float price = productIdInfo.getPrice();
                    if (!PlatformParams.isDebug() && !TestDeviceHelper.isTestDevice()
                            && payParams.getProductId().equals(productId) && price > 0) {
                        // The catalog price is multiplied by 100 before it is compared with
                        // payParams.getPrice(); for example, 6.0 becomes 600 with a threshold of
                        // 540, so a price of 500 fails and 600 passes.
                        price = price * 100.0F;
                        if (payParams.getPrice() < price * 0.9) {
                            AnalyticsManager.getInstance().onExtraEvent("iap_exception", "pay price " + payParams.getPrice() + " < product price " + price, "iap", "iap_exception");
                            // Returns at the first matching product that falls below its
                            // threshold; a match at or above the threshold lets the loop continue,
                            // and finding no match returns true.
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
