/*
 * Adapts the host SDK's login, payment, player-info and exit requests to MiCommplatform calls and
 * turns their callbacks back into channel listener events and analytics. Login is gated: it waits
 * for the privacy agreement through onUserAgreed, is guarded against overlap by mLogining, and on
 * cancel or failure loops through a retry dialog until the user logs in. A lifecycle listener
 * re-launches a login that is still pending three seconds after the activity resumes. Payments
 * keep one shared listener in mOnPayListener and a per-call PayInfo in the result callback.
 * Online-game player info is cached by submitPlayerInfo and read back by realPay.
 */
package com.zeus.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.ui.dialog.ZeusDefaultDialog;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.core.impl.utils.ToastUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.pay.api.entity.PayOrderInfo;
import com.zeus.pay.impl.ifc.ChannelPayAnalytics;
import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.entity.ChannelPayResult;
import com.zeus.pay.impl.ifc.entity.PayInfo;
import com.zeus.user.api.entity.ExtraPlayerInfo;
import com.zeus.user.impl.ifc.ChannelLoginAnalytics;
import com.zeus.user.impl.ifc.OnChannelLoginListener;
import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all channel state in one lazily created instance, so every wrapper call shares the same
 * login and payment flags.
 */
public class MiSDK {

    private static final String TAG = MiSDK.class.getName();
    private static final String PAY_PLATFORM = "xiaomi";
    private static final String XIAOMI_PLAYER_INFO = "XIAOMI_PLAYER_INFO";
    private static MiSDK sInstance;
    private String mAppId;
    private String mAppKey;
    /**
     * Defaults to offline until parseSDKParams reads the real value from ZeusSDK; while true,
     * player info is neither cached nor read.
     */
    private boolean mIsOfflineGame = true;
    private OnChannelLoginListener mLoginListener;
    /**
     * Set only on a successful login callback and never cleared here, so the resume retry stops
     * for good once any login succeeds.
     */
    private boolean mLogin = false;
    private ZeusDefaultDialog mZeusDefaultDialog;
    /**
     * In-flight guard: set by login(), cleared by the first login callback or just before a retry,
     * so duplicate login() calls and late callbacks are ignored.
     */
    private boolean mLogining = false;
    private String mPayType;
    private OnChannelPayListener mOnPayListener;
    private boolean mInit = false;
    /**
     * Tracks whether the activity is in the foreground, so a delayed resume retry is dropped if
     * the activity paused during the wait.
     */
    private boolean mOnResume;
    /**
     * Together with mToLogin, defers a login requested before the privacy agreement until
     * onUserAgreed runs.
     */
    private boolean mOnUserAgreed = false;
    private boolean mToLogin = false;

    /**
     * Created on the first call and reused afterwards; every other class in the plugin reaches the
     * state through this accessor.
     */
    public static MiSDK getInstance() {
        if (sInstance == null) {
            sInstance = new MiSDK();
        }
        return sInstance;
    }

    public String getPayPlatform() {
        return PAY_PLATFORM;
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void initSDK(Context context) {
        LogUtils.i(TAG, "[xiaomi plugin init] v4.0.7");
        //移除动态权限
        ZeusSDK.getInstance().removePermission("android.permission.WRITE_EXTERNAL_STORAGE");
        // Parameters are read before the init step so mIsOfflineGame and mPayType are set before
        // any login or payment.
        parseSDKParams();
        // This step only sets mInit and logs success; reportOrderComplete checks mInit before
        // reporting.
        initXiaomiSDK(context);
        // Each resume while a login is pending schedules a check 3000 ms later. The retry calls
        // loginXiaomi directly, so it skips login()'s guard and does not log a second start event.
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                mOnResume = true;
                if (mLogining) {
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            //等待三秒后，SDK还处于正在登录状态，那么重新拉起小米登录
                            if (mLogining && !mLogin && AppUtils.isGameActivity() && mOnResume) {
                                loginXiaomi();
                            }
                        }
                    }, 3000);
                }
            }

            @Override
            public void onPause() {
                mOnResume = false;
            }
        });
    }

    /**
     * The agreement is forwarded to MiCommplatform only when an activity exists. A login that
     * arrived earlier, leaving mToLogin set, is replayed here with the stored listener, so login →
     * agree results in exactly one login attempt.
     */
    public void onUserAgreed() {
        LogUtils.d(TAG, "onUserAgreed");
        mOnUserAgreed = true;
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
            MiCommplatform.getInstance().onUserAgreed(activity);
        }
        if (mToLogin) {
            mToLogin = false;
            login(mLoginListener);
        }
    }

    /**
     * 解析渠道参数
     */
    private void parseSDKParams() {
        // MiPayType selects the payment mode in realPay: only the exact value "productId" uses
        // product codes; any other value, empty or null, pays by amount.
        mAppId = ParamsUtils.getString("MiAppID");
        mAppKey = ParamsUtils.getString("MiAppKey");
        mPayType = ParamsUtils.getString("MiPayType");
        mIsOfflineGame = ZeusSDK.getInstance().isOfflineGame();
    }

    /**
     * 初始化小米SDK
     *
     * @param context
     */
    private void initXiaomiSDK(Context context) {
        mInit = true;
        LogUtils.i(TAG, "[sdk init success] ");
        DebugLogManager.log(LogType.PAY_PLAT, LogResult.OK, getPayPlatform() + "初始化成功");
    }

    /**
     * 登录
     *
     * @param listener
     */
    public void login(OnChannelLoginListener listener) {
        // A null listener keeps the previous one, which lets the retry paths call
        // login(mLoginListener) without losing the caller.
        if (listener != null) {
            mLoginListener = listener;
        }

        // Before agreement the request is only remembered and the listener stored; onUserAgreed
        // performs it later.
        if (!mOnUserAgreed) {
            mToLogin = true;
            return;
        }

        // A second call while a login is in flight is dropped, so overlapping requests launch
        // MiCommplatform only once.
        if (mLogining) {
            LogUtils.w(TAG, "[logining...] ");
            return;
        }
        mLogining = true;

        // The start event carries an empty user id because the channel uid is not known until the
        // callback.
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.setUserId("");
        loginEvent.setEvent("channel_login_start");
        ChannelLoginAnalytics.loginAnalytics(loginEvent);

        loginXiaomi();
    }

    /**
     * 登录小米平台
     */
    private void loginXiaomi() {
        LogUtils.d(TAG, "[login xiaomi sdk] ");
        Activity activity = ZeusPlatform.getInstance().getActivity();
        // With no current activity nothing is launched and mLogining stays set, leaving the resume
        // retry to launch it later.
        if (activity != null) {
            MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int i, MiAccountInfo miAccountInfo) {
                    LogUtils.d(TAG, "[login xiaomi sdk return] code=" + i);
                    switch (i) {
                        // On success the uid and session id are packed as JSON for the backend.
                        // The success event is logged only if a login was still pending, which
                        // keeps repeated callbacks from counting twice. The listener is notified
                        // once and then cleared.
                        case 0:// 登录成功
                            mLogin = true;
                            String uid = miAccountInfo.getUid();
                            String sessionId = miAccountInfo.getSessionId();
                            String channelExtraInfo = encodeLoginResult(uid, sessionId);
                            LogUtils.d(TAG, "[login xiaomi success] " + channelExtraInfo);
                            if (mLogining) {
                                mLogining = false;
                                LoginEvent loginEvent = new LoginEvent();
                                loginEvent.setUserId("");
                                loginEvent.setEvent("channel_login_return_success");
                                ChannelLoginAnalytics.loginAnalytics(loginEvent);
                            }
                            // A channel login is treated as real-name certified with the player
                            // age fixed at 18.
                            ZeusSDK.getInstance().setRealNameCertification(true);
                            ZeusSDK.getInstance().setPlayerAge(18);
                            if (mLoginListener != null) {
                                ChannelUserInfo info = new ChannelUserInfo();
                                info.setChannelName(PAY_PLATFORM);
                                info.setChannelUserId(uid);
                                info.setChannelUserName(miAccountInfo.getNikename());
                                info.setChannelExtraInfo(channelExtraInfo);
                                mLoginListener.onLoginSuccess(info);
                                mLoginListener = null;
                            }
                            break;
                        // Cancel and failure are handled the same way: only a pending login clears
                        // the guard, logs the event with its code, and starts the retry dialog.
                        case -12://取消登录
                            if (mLogining) {
                                mLogining = false;
                                LoginEvent loginEvent = new LoginEvent();
                                loginEvent.setUserId("");
                                loginEvent.setEvent("channel_login_return_cancel");
                                loginEvent.setDetail("code=" + i);
                                ChannelLoginAnalytics.loginAnalytics(loginEvent);
                                retryLogin();
                            }
                            break;
                        // Any code other than 0 and -12, including the explicit -102, falls into
                        // this failure branch.
                        case -102://登录失败
                        default:
                            if (mLogining) {
                                mLogining = false;
                                LoginEvent loginEvent = new LoginEvent();
                                loginEvent.setUserId("");
                                loginEvent.setEvent("channel_login_return_failed");
                                loginEvent.setDetail("code=" + i);
                                ChannelLoginAnalytics.loginAnalytics(loginEvent);
                                retryLogin();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * 重试登录
     */
    private void retryLogin() {
        // Runs 500 ms later on the main thread: it shows a toast, then a non-cancelable dialog
        // built once and cached. Both the confirm and close buttons clear mLogining and call login
        // again after 500 ms, so closing the dialog does not skip the login. The dialog is shown
        // only when it is not already visible. With no activity, login is retried at once without
        // a dialog.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast("进入游戏前请先登录小米账号噢~");
                Activity activity = ZeusPlatform.getInstance().getActivity();
                if (activity != null) {
                    if (mZeusDefaultDialog == null) {
                        mZeusDefaultDialog = new ZeusDefaultDialog.Builder(activity).isShowClose(true).setCancelable(false).setTitle("提示")
                                .setMessage("亲爱的玩家，根据国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》要求，进入游戏前，需要登录小米账号，如果您的小米账号还未完成实名认证，则还需要填写身份信息完成实名认证后，才能继续游戏。")
                                .setConfirmButton("登录小米账号", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLogining = false;
                                                login(mLoginListener);
                                            }
                                        }, 500);
                                    }
                                }).setCloseButtonListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLogining = false;
                                                login(mLoginListener);
                                            }
                                        }, 500);
                                    }
                                }).build();
                    }
                    if (mZeusDefaultDialog != null && !mZeusDefaultDialog.isShowing()) {
                        mZeusDefaultDialog.show();
                    }
                } else {
                    mLogining = false;
                    login(mLoginListener);
                }
            }
        }, 500);
    }


    /**
     * 拼接小米登录结果
     *
     * @param uid
     * @param sessionId
     * @return
     */
    private String encodeLoginResult(String uid, String sessionId) {
        // For example, uid "123" and session "abc" give {"sid":"123","token":"abc"}. If a put
        // throws, the exception is logged and the object built so far is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sid", uid);
            jsonObject.put("token", sessionId);
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return jsonObject.toString();
    }

    /**
     * 缓存玩家信息（仅网游）
     */
    public void submitPlayerInfo(ExtraPlayerInfo data) {
        // Null data is rejected. Player info is cached under XIAOMI_PLAYER_INFO only for online
        // games, and realPay reads it back from the same key.
        if (data == null) {
            LogUtils.e(TAG, "[submitPlayerInfo] data is null.");
            return;
        }
        LogUtils.d(TAG, "[submitPlayerInfo] " + data);
        if (!mIsOfflineGame) {
            ZeusCache.getInstance().saveObject(XIAOMI_PLAYER_INFO, data);
        }
    }

    /**
     * 支付
     *
     * @param payInfo
     */
    public void pay(PayInfo payInfo, OnChannelPayListener listener) {
        // A null listener keeps the previous one. Only one payment listener is held, so a new pay
        // call replaces the listener of a payment still in progress.
        if (listener != null) {
            mOnPayListener = listener;
        }
        realPay(payInfo);
    }


    private void realPay(PayInfo payInfo) {
        LogUtils.d(TAG, "[call xiaomi pay] ");
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // The SDK's own order id becomes the CP order id; reportOrderComplete later reports
        // delivery using the same id.
        miBuyInfo.setCpOrderId(payInfo.getZeusOrderId());
        // Product mode sends the extra product id with a count of 1 and no amount.
        if (!TextUtils.isEmpty(mPayType) && mPayType.equals("productId")) {
            miBuyInfo.setProductCode(payInfo.getExtraProductId());
            miBuyInfo.setCount(1);
        } else {
            // Amount mode divides the price by 100, so a price of 600 gives an amount of 6.
            miBuyInfo.setAmount(payInfo.getPayParams().getPrice() / 100);
        }
        miBuyInfo.setCpUserInfo(payInfo.getPayParams().getDeveloperPayload());
        // For online games with cached player info, an empty Bundle is attached as extra info;
        // without cached info, no extra info is set.
        if (!mIsOfflineGame) {
            ExtraPlayerInfo playerInfo = (ExtraPlayerInfo) ZeusCache.getInstance().getObject(XIAOMI_PLAYER_INFO, ExtraPlayerInfo.class);
            if (playerInfo != null) {
                miBuyInfo.setExtraInfo(new Bundle());
            }
        }
        // With no current activity no payment is started and the listener receives no callback.
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new MIOnPayProcessListener(payInfo));
        }
    }

    /**
     * 向小米上报订单已发货
     */
    public void reportOrderComplete(PayOrderInfo orderInfo, boolean success) {
        // Reports only after initSDK has run and for a non-null order. The report always marks the
        // order as delivered with a fixed message.
        if (mInit && orderInfo != null) {
            MiReportOrder miReportOrder = new MiReportOrder();
            miReportOrder.setCpOrderId(orderInfo.getZeusOrderId());
            miReportOrder.setDelivery(true);
            miReportOrder.setErrMsg("发货成功");
            MiCommplatform.getInstance().miReportOrder(miReportOrder);
        }
    }

    /**
     * 购买回调类
     */
    private class MIOnPayProcessListener implements OnPayProcessListener {
        private PayInfo mPayInfo;

        MIOnPayProcessListener(PayInfo payInfo) {
            mPayInfo = payInfo;
        }

        @Override
        public void finishPayProcess(int code) {
            LogUtils.d(TAG, "[finishPayProcess] " + code);
            // msg is a small JSON of the result code, for example {"code":-12,"msg":""}, and is
            // passed to both the failure listener and analytics.
            String msg = null;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", code);
                jsonObject.put("msg", "");
                msg = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each branch notifies the listener at most once and then clears it. The analytics
            // event is logged even when no listener is set.
            switch (code) {
                case 0://支付成功
                    if (null != mOnPayListener) {
                        ChannelPayResult payResult = new ChannelPayResult();
                        payResult.setOrderId(mPayInfo.getPayParams().getOrderId());
                        payResult.setZeusOrderId(mPayInfo.getZeusOrderId());
                        payResult.setProductId(mPayInfo.getPayParams().getProductId());
                        payResult.setProductName(mPayInfo.getPayParams().getProductName());
                        payResult.setDeveloperPayload(mPayInfo.getPayParams().getDeveloperPayload());
                        mOnPayListener.onPaySuccess(payResult);
                        mOnPayListener = null;
                    }
                    ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_return_success", mPayInfo, msg);
                    break;
                case -12://取消支付
                    if (null != mOnPayListener) {
                        mOnPayListener.onPayCancel();
                        mOnPayListener = null;
                    }
                    ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_cancel", mPayInfo, msg);
                    break;
                // Every code other than 0 and -12 is reported as failure with error code 12003 and
                // the msg JSON.
                default://支付失败
                    if (null != mOnPayListener) {
                        mOnPayListener.onPayFailed(12003, msg);
                        mOnPayListener = null;
                    }
                    ChannelPayAnalytics.payAnalytics(PAY_PLATFORM, "channel_pay_failed", mPayInfo, msg);
                    break;
            }
        }
    }

    /**
     * 小米退出
     */
    public void exit() {
        // Exit is delegated to MiCommplatform's exit flow. The app quits only when onExit reports
        // 10001; with no activity nothing happens.
        Activity activity = ZeusPlatform.getInstance().getActivity();
        if (activity != null) {
            MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {

                @Override
                public void onExit(int code) {
                    if (code == 10001) {
                        try {
                            // An exception thrown while exiting is only logged as a warning, so
                            // the callback itself does not throw.
                            AppUtils.exitApp();
                        } catch (Exception e) {
                            LogUtils.w(TAG, "Exception:" + e);
                        }
                    }
                }
            });
        }
    }

}
