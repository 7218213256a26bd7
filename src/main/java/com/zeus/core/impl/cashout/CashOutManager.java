/*
 * Public entry point for cash-out: it validates a CashOutInfo, rate-limits and builds a signed
 * JSON request, then posts a CashOutTask that enforces a daily limit and submits it through
 * ServerApi, with CashOutCallback and the notifier classes reporting back. It also serves history
 * queries from a static cache or the server, and single-order lookups through OrderQueryCallback.
 * Static fields shared with the other classes in this package hold the last request time, an
 * in-progress flag set by CashOutTask and cleared by CashOutCallback, and the cached history list.
 */
package com.zeus.core.impl.cashout;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.cash.api.OnCashOutListener;
import com.zeus.cash.api.OnQueryCashOutHistoryListener;
import com.zeus.cash.api.OnQueryCashOutOrderListener;
import com.zeus.cash.api.entity.CashOutInfo;
import com.zeus.cash.api.entity.CashOutOrderInfo;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.R.DigestUtils;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CashOutManager {

    static final String TAG = "com.zeus.core.impl.cashout.CashOutManager";

    /**
     * Wall-clock millis of the last request that passed validation and was posted; zero until the
     * first one, which disables the frequency check.
     */
    private static long lastCashOutTime;

    /**
     * Set by CashOutTask just before the server call and cleared by CashOutCallback on success or
     * failure; while true, new requests are rejected with 13004.
     */
    static boolean cashOutInProgress;

    /**
     * Raw list of CashOutOrderInfo from the last successful history fetch; null or empty means
     * queryCashOutHistory goes to the server.
     */
    static List cachedHistory;

    // ---------------------------------------------------------------------------------------------
    // 对外API接口
    // ---------------------------------------------------------------------------------------------

    public static void initCashOut() {
        // Delegates to the cashout2 package and unregisters its receiver; initCashOutWithContext
        // is the registering counterpart.
        com.zeus.core.impl.cashout2.CashOutManager.unregisterCashOutReceiver();
    }

    public static void initCashOutWithContext(Context context) {
        com.zeus.core.impl.cashout2.CashOutManager.registerCashOutReceiver(context);
    }

    /**
     * Checks run in a fixed order and the first failure returns; these rejections call the
     * listener synchronously on the caller's thread, while outcomes after the task is posted
     * arrive through runOnMainThread.
     */
    public static void requestCashOut(CashOutInfo info, OnCashOutListener listener) {
        // 检测参数是否合法
        if (info == null) {
            if (listener != null) {
                listener.onFailed(13001, "提现信息不能为空", info);
            }
            return;
        }

        String userId = info.getAccount();
        // The account must be non-empty and made only of ASCII letters, digits, underscore, @, dot
        // and hyphen.
        if (TextUtils.isEmpty(userId) || !Pattern.compile("[0-9a-zA-Z_\\@\\.\\-]+").matcher(userId).matches()) {
            if (listener != null) {
                listener.onFailed(13001, "提现账号错误", info);
            }
            return;
        }

        String realName = info.getRealName();
        // 真实姓名只允许汉字和间隔号
        if (TextUtils.isEmpty(realName)
                || !Pattern.compile("[\\u4E00-\\u9FFF\\u3400-\\u4DBF\\uF900-\\uFAFF\\\u00b7]+").matcher(realName)
                .matches()) {
            if (listener != null) {
                listener.onFailed(13001, "账号真实姓名错误", info);
            }
            return;
        }

        String orderId = info.getOrderId();
        // Order ids allow only ASCII letters, digits and underscore, the same rule
        // queryCashOutOrder applies; an id containing a hyphen, for example, fails with 13002.
        if (TextUtils.isEmpty(orderId) || !orderId.matches("[0-9a-zA-Z_]+")) {
            if (listener != null) {
                listener.onFailed(13002, "提现订单id错误", info);
            }
            return;
        }

        int cash = info.getCash();
        // Amounts below 10 are rejected: 9 gives 13003, 10 passes.
        if (cash < 10) {
            if (listener != null) {
                listener.onFailed(13003, "提现金额错误", info);
            }
            return;
        }

        String reason = info.getReason();
        if (TextUtils.isEmpty(reason)) {
            if (listener != null) {
                listener.onFailed(13001, "提现理由错误", info);
            }
            return;
        }

        // 检测当前网络是否可用
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            if (listener != null) {
                listener.onFailed(-4, "网络异常", info);
            }
            return;
        }

        // The window is inclusive: with the last request at 1000 ms, a call at 11000 (difference
        // 10000) is refused and one at 11001 passes.
        if (lastCashOutTime > 0 && System.currentTimeMillis() - lastCashOutTime <= 10000) {
            // 太过频繁
            if (listener != null) {
                listener.onFailed(13004, "提现调用太频繁，请稍后重试...", info);
            }
            return;
        }

        if (cashOutInProgress) {
            // 正在发起提现请求
            if (listener != null) {
                listener.onFailed(13004, "正在发起提现请求，请稍后重试...", info);
            }
            return;
        }

        // 创建提现请求的JSON数据
        JSONObject data = new JSONObject();
        // A JSONException only prints its stack trace, so the request still goes out with whatever
        // keys were added before the failure.
        try {
            data.put("payeeAccount", userId);
            data.put("payeeName", realName);
            data.put("type", 1);
            data.put("amount", cash);
            data.put("title", AppUtils.getAppName(ZeusSDK.getInstance().getContext()) + "-红包提现");
            data.put("desc", reason);
            String iid = ZeusSDK.getInstance().getIID();
            // A null or empty identifier is sent as an empty string, so the imei key is present
            // even without an identifier.
            data.put("imei", TextUtils.isEmpty(iid) ? "" : iid);
            data.put("androidId", ZeusSDK.getInstance().getAID());
            data.put("cpBizNo", orderId);
            data.put("appKey", ZeusSDK.getInstance().getAppKey());
            data.put("channel", ZeusSDK.getInstance().getChannelName());
            // The signature is DigestUtils.sha over the order id followed by the lower-cased app
            // signature, with the digest itself lower-cased as well.
            data.put("sign", DigestUtils.sha(orderId + AppUtils.getSign(ZeusSDK.getInstance().getContext()).toLowerCase()).toLowerCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String json = data.toString();
        LogUtils.d(TAG, "[cash out req info] " + json);
        // The timestamp is taken once validation passes, so a request later refused by the task
        // for a date mismatch or the daily limit still starts the 10-second window.
        lastCashOutTime = System.currentTimeMillis();
        ZeusSDK.getInstance().post(new CashOutTask(listener, info, json));
    }

    public static int getTodayCashOutCount() {
        // The key embeds today's date from DateUtils, so each day reads its own counter and
        // earlier days' counts stay under their own keys.
        final String key = "core_cash_out_times_cache_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis());
        return ZeusCache.getInstance().getInt(key);
    }

    public static void saveTodayCashOutCount(int count) {
        final String key = "core_cash_out_times_cache_" + DateUtils.getDateOfYearMonthDay(System.currentTimeMillis());
        ZeusCache.getInstance().saveInt(key, count);
    }

    public static void queryCashOutHistory(final OnQueryCashOutHistoryListener listener) {
        // A non-empty cached list is returned without any network call or network check; it is
        // replaced only by a later successful fetch.
        if (cachedHistory != null && cachedHistory.size() > 0) {
            // 从缓存获取数据
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSuccess(cachedHistory);
                    }
                }
            });
            return;
        }

        // 检测当前网络是否可用
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(-4, "网络异常");
                    }
                }
            });
            return;
        }
        // Server results are re-posted to the main thread here because fetchCashOutHistory calls
        // its listener directly on whatever thread ServerApi reports on.
        fetchCashOutHistory(new OnQueryCashOutHistoryListener() {
            @Override
            public void onSuccess(List orderInfoList) {
                // Caching before notifying means a second query made from inside the listener is
                // answered from the cache.
                cachedHistory = orderInfoList;
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSuccess(orderInfoList);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The code is normalised to 13006; msg is whatever fetchCashOutHistory
                            // supplied.
                            listener.onFailed(13006, msg);
                        }
                    }
                });
            }
        });
    }

    public static void queryCashOutOrder(final String orderId, final OnQueryCashOutOrderListener listener) {
        // 检测参数是否合法
        if (TextUtils.isEmpty(orderId) || !orderId.matches("[0-9a-zA-Z_]+")) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(13002, "订单id错误", orderId);
                    }
                }
            });
            return;
        }

        // 检测当前网络是否可用
        if (!NetworkUtils.isNetworkAvailable(ZeusSDK.getInstance().getContext())) {
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed(-4, "网络异常", orderId);
                    }
                }
            });
            return;
        }

        // 发起订单查询请求
        ServerApi.queryCashOutOrder(orderId, new OrderQueryCallback(listener, orderId));
    }

    // ---------------------------------------------------------------------------------------------
    // 业务实现
    // ---------------------------------------------------------------------------------------------

    static void fetchCashOutHistory(final OnQueryCashOutHistoryListener listener) {
        // Parses the response as a JSON array of orders, each needing cpBizNo, amount and date; it
        // reports success only with at least one valid entry, and every other outcome becomes
        // 13006 with a fixed message.
        ServerApi.queryCashOutHistory(new RequestCallback() {
            @Override
            public void onSuccess(String resp) {
                if (!TextUtils.isEmpty(resp)) {
                    try {
                        JSONArray array = new JSONArray(resp);
                        if (array.length() > 0) {
                            List<CashOutOrderInfo> orderInfoList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                // getString and getInt throw when a key is missing, so one
                                // malformed entry aborts the whole parse into the failure path
                                // rather than being skipped.
                                String orderId = o.getString("cpBizNo");
                                int cash = o.getInt("amount");
                                String date = o.getString("date");
                                // Entries with an empty id or a non-positive amount are skipped:
                                // an array of three where one has amount 0 yields a list of two.
                                if (TextUtils.isEmpty(orderId) || cash <= 0) {
                                    continue;
                                }
                                CashOutOrderInfo orderInfo = new CashOutOrderInfo();
                                orderInfo.setOrderId(orderId);
                                orderInfo.setCash(cash);
                                orderInfo.setDate(date);
                                orderInfoList.add(orderInfo);
                            }
                            // If every entry was skipped, control falls through to the failure
                            // report below.
                            if (orderInfoList.size() > 0) {
                                LogUtils.d(TAG, "[query cash history success] " + orderInfoList);
                                if (listener != null) {
                                    listener.onSuccess(orderInfoList);
                                }
                                return;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                LogUtils.w(TAG, "[query cash history failed] ");
                if (listener != null) {
                    listener.onFailed(13006, "query failed.");
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                LogUtils.w(TAG, "[query cash history failed] code=" + code + ",msg=" + msg);
                if (listener != null) {
                    listener.onFailed(13006, "query failed.");
                }
            }
        });
    }

}
