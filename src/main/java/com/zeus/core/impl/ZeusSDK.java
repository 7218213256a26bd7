package com.zeus.core.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zeus.ads.api.ZeusAds;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.exit.ExitDialogManager;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.impl.location.TestAreaSetting;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.oaid.OaidManager;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.privilege.PrivilegeLauncher;
import com.zeus.core.impl.publisher.PublisherInfo;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.thread.ThreadDispatcher;
import com.zeus.core.impl.user.UserSourceManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.api.OnPrivacyPolicyListener;

/**
 * The SDK's core: its context, the main and background threads, and the game's settings
 * (PlatformParams), privacy, user and pay state as the SDK parts ask for them.
 */
public class ZeusSDK {
    private static final String TAG = "com.zeus.core.impl.ZeusSDK";
    private static final String SDK_VERSION_NAME = "v4.0.6";

    private Context context;
    private Handler mainHandler;
    private ExitDialogManager exitDialogManager;

    private ZeusSDK() {
    }

    public static ZeusSDK getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Called from Application.onCreate (ApplicationProxy) before the other parts. The exit guard's
     * checks start here; they do nothing until ZeusPlatform reports init.
     */
    public void init(Context context) {
        // appKey and channel can be read here because PlatformParams is filled in
        // attachBaseContext, which runs before this.
        LogUtils.d(TAG, "[zeus sdk init] " + SDK_VERSION_NAME + ",appKey=" + getAppKey() + ",channel=" + getChannelName());
        // Only the application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // Starts before the ads post below, so the checks are running when ads init.
        ExitGuard.startChecks();
        // The ads module starts once Application.onCreate has set up the core parts it uses.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ZeusAds.getInstance().init(ZeusSDK.this.context);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * Runs on the SDK's background thread (ThreadDispatcher).
     */
    public void post(Runnable runnable) {
        ThreadDispatcher.getInstance().post(runnable);
    }

    public void post(Runnable runnable, long delayMillis) {
        ThreadDispatcher.getInstance().postDelayed(runnable, delayMillis);
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public void runOnMainThread(Runnable runnable) {
        // Looper identity tells the main thread apart. Running inline there keeps the task in
        // order with the caller's own work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Off the main thread the task runs later, in the order it was posted.
            getMainHandler().post(runnable);
        }
    }

    /**
     * Always posts, even when called on the main thread, because a delay is asked for.
     */
    public void runOnMainThread(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    private Handler getMainHandler() {
        // Built lazily so the runOnMainThread methods work before init. Two handlers built by
        // racing threads both post to the main looper, so either one serves.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Drops the main-thread tasks still waiting; later calls to runOnMainThread still run.
     */
    public void destroy() {
        LogUtils.d(TAG, "[zeus sdk destroy] ");
        if (mainHandler != null) {
            // A null token removes every pending runnable and message of this handler, including
            // the ads init if it has not run yet.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public boolean isAgreePrivacyPolicy() {
        return PrivacyPolicyManager.isPolicyAgreed();
    }

    /**
     * Asks for consent (PrivacyPolicyManager). On agreement the services hear of it with the
     * activity before the listener is told.
     */
    public void showPrivacyPolicy(final Activity activity, boolean customPolicy, final OnPrivacyPolicyListener listener) {
        // Set before the request, so this request uses the caller's choice.
        PrivacyPolicyManager.setCustomPolicy(customPolicy);
        PrivacyPolicyManager.requestPolicy(activity, new OnPrivacyPolicyListener() {
            @Override
            public void onAccept() {
                // Runs before the game's listener, so the services already know of the consent
                // when the game continues.
                ServiceManager.getInstance().onPrivacyPolicyAgree(activity);
                if (listener != null) {
                    listener.onAccept();
                }
            }

            @Override
            public void onRefuse() {
                // A refusal is only passed on to the game's listener. No service is told about it.
                if (listener != null) {
                    listener.onRefuse();
                }
            }
        });
    }

    public String getPrivacyPolicyUrl() {
        String url = PublisherInfo.getPrivacyPolicy();
        // The publisher's URL wins over the ZEUS_ parameter. When neither is set the result is "".
        return !TextUtils.isEmpty(url) ? url : PlatformParams.getParam("ZEUS_PRIVACY_POLICY_URL");
    }

    public String getUserProtocolUrl() {
        String url = PublisherInfo.getTermsOfService();
        return !TextUtils.isEmpty(url) ? url : PlatformParams.getParam("ZEUS_USER_PROTOCOL_URL");
    }

    public String getThirdSdkDetailUrl() {
        return PlatformParams.getParam("ZEUS_THIRD_SDK_URL");
    }

    public String getUserInfoListDetailUrl() {
        return PlatformParams.getParam("ZEUS_USER_INFO_LIST_URL");
    }

    public String getChildUserProtocolUrl() {
        return PlatformParams.getParam("ZEUS_CHILD_USER_PROTOCOL_URL");
    }

    public String getChildPrivacyPolicyUrl() {
        return PlatformParams.getParam("ZEUS_CHILD_PRIVACY_POLICY_URL");
    }

    /**
     * The publisher named by the server or the publisher asset (PublisherInfo); may be null.
     */
    public String getPrivacyPolicyPublisher() {
        return PublisherInfo.getPublisherName();
    }

    public String getGamePublisher() {
        return PlatformParams.getParam("ZEUS_GAME_PUBLISHER");
    }

    /**
     * Whether the game uses the SDK's own server (云步) for accounts, configs and reports.
     */
    public boolean isYunbu() {
        return PlatformParams.isParamOn("ZEUS_YUNBU");
    }

    /**
     * Packaging mode (提审包): every switch on, test ads and fixed rewards.
     */
    public boolean isNeedPackage() {
        return PlatformParams.isParamOn("ZEUS_NEED_PACKAGE");
    }

    public boolean isDebugMode() {
        return PlatformParams.isDebug();
    }

    public boolean isLandscapeGame() {
        return PlatformParams.isParamOn("ZEUS_LANDSCAPE");
    }

    public boolean isOfflineGame() {
        return PlatformParams.isParamOn("ZEUS_OFFLINE_GAME");
    }

    public boolean isSupportAutoAuth() {
        return PlatformParams.isParamOn("ZEUS_AUTO_AUTH");
    }

    public boolean isAddAd() {
        return PlatformParams.isParamOn("ZEUS_ADD_AD");
    }

    public boolean isAddHermesAd() {
        return PlatformParams.isParamOn("ZEUS_ADD_HERMES_AD");
    }

    public String getAppKey() {
        return PlatformParams.getAppKey();
    }

    public String getMJBAppKey() {
        return PlatformParams.getMjbAppKey();
    }

    public int getAppId() {
        // Reads 0 when ZEUS_APP_ID is missing or is not a number.
        return PlatformParams.getIntParam("ZEUS_APP_ID");
    }

    public int getChannelId() {
        return PlatformParams.getChannel();
    }

    public String getChannelName() {
        return PlatformParams.getParam("ZEUS_CHANNEL");
    }

    /**
     * The channel's tag for analytics; the channel name when none is set.
     */
    public String getChannelNameTag() {
        String tag = PlatformParams.getParam("ZEUS_CHANNEL_TAG");
        // An empty tag falls back to the channel name, just as a missing tag does.
        return !TextUtils.isEmpty(tag) ? tag : getChannelName();
    }

    public String getPayPlatform() {
        return PlatformParams.getPayPlatform();
    }

    public String getNotifyUrl() {
        return PlatformParams.getParam("ZEUS_NOTIFY_URL");
    }

    public String getGameName() {
        return PlatformParams.getParam("ZEUS_GAME_NAME");
    }

    public String getGameNameCn() {
        return PlatformParams.getParam("ZEUS_GAME_NAME_CN");
    }

    public String getSdkVersionName() {
        return SDK_VERSION_NAME;
    }

    public String getPaySdkVersion() {
        return PlatformParams.getParam("ZEUS_PAY_SDK_VERSION");
    }

    public String getPkgToolVersionName() {
        return PlatformParams.getParam("ZEUS_PKG_TOOL_VERSION_NAME");
    }

    public long getPkgToolVersionNameCode() {
        // The value is parsed as an int and then widened. A code above Integer.MAX_VALUE reads as
        // 0.
        return PlatformParams.getIntParam("ZEUS_PKG_TOOL_VERSION_CODE");
    }

    public int getAppVersionCode() {
        return AppUtils.getAppVersionCode(context);
    }

    public String getAppVersionName() {
        return AppUtils.getAppVersionName(context);
    }

    /**
     * Device ids are read only after consent; before it they are "".
     */
    public String getAID() {
        return isAgreePrivacyPolicy() ? DeviceUtils.getAndroidId(context) : "";
    }

    public String getIID() {
        return isAgreePrivacyPolicy() ? DeviceUtils.getDeviceId(context) : "";
    }

    public String getOID() {
        return isAgreePrivacyPolicy() ? OaidManager.getOaid2() : "";
    }

    public long getAppUserId() {
        return LoginManager.getCachedUid();
    }

    public String getUserName() {
        return LoginManager.getUserName();
    }

    public String getChannelUserId() {
        return LoginManager.getChannelUserId();
    }

    /**
     * The player's total paid amount in fen (UserSourceManager).
     */
    public int getPayAmount() {
        return UserSourceManager.getPayAmount();
    }

    /**
     * Recorded on the first call, which comes with the first payment (AnalyticsManager).
     */
    public long getFirstPayTime() {
        // A stored value of 0 or below means no time is saved yet. Example: a first call at time T
        // stores T, and every later call returns T.
        long time = ZeusCache.getInstance().getLong("core_first_pay_time");
        if (time <= 0) {
            time = System.currentTimeMillis();
            ZeusCache.getInstance().saveLong("core_first_pay_time", time);
        }
        return time;
    }

    /**
     * Total play time in milliseconds; the analytics store counts seconds.
     */
    public long getPlayDuration() {
        // 1000L keeps the product in long. Example: 90 s stored gives 90000 ms.
        return AnalyticsManager.getInstance().getAnalyticsInfo().getTotalPlayDuration() * 1000L;
    }

    public String getUserList() {
        return UserSourceManager.getUserListType().getLabel();
    }

    public String getCityCode() {
        return TestAreaSetting.getCityCode();
    }

    public int getUserSource() {
        return UserSourceManager.getUserSource();
    }

    public String getUserSourceId() {
        return UserSourceManager.getUserSourceId();
    }

    public boolean isRealNameCertification() {
        return RealNameCertification.isRealNameCertified();
    }

    public void setRealNameCertification(boolean certified) {
        RealNameCertification.saveCertified(certified);
    }

    public int getPlayerAge() {
        return RealNameCertification.getAge();
    }

    public void setPlayerAge(int age) {
        RealNameCertification.saveAge(age);
    }

    public long getFirstLaunchedTime() {
        return ZeusCache.getInstance().getLong("core_first_launched_time");
    }

    /**
     * Keeps the time of the first launch; later launches leave it.
     */
    public void saveFirstLaunchedTime() {
        // A value of 0 or below also covers an unreadable stored value, because getLong reads that
        // as 0.
        if (getFirstLaunchedTime() <= 0) {
            ZeusCache.getInstance().saveLong("core_first_launched_time", System.currentTimeMillis());
        }
    }

    public void removePermission(String permission) {
        PermissionManager.removePermission(permission);
    }

    public void requestPermission(Activity activity, PermissionManager.PermissionCallback callback) {
        PermissionManager.requestPermission(activity, callback);
    }

    /**
     * Decrypts hex data with the key of the type's slot (ZeusCore); "" when it does not decrypt.
     */
    public String decryption(String data, KeyType keyType) {
        // ordinal() selects the key slot, so the order of KeyType's constants must not change.
        // false asks for decryption.
        return ZeusCore.encryptionData(data, keyType.ordinal(), false);
    }

    public void checkStartFromGameCenter(Intent intent) {
        PrivilegeLauncher.checkStartFromGameCenter(intent);
    }

    /**
     * The game's exit: the channel's own exit where it has one (Xiaomi: MiSDK.exit, which ends in
     * AppUtils.exitApp), else the SDK's exit dialog (ExitDialogManager, one per SDK).
     */
    public void exit(Activity activity) {
        // When the channel lists "exit" among its methods, the channel handles the exit and no
        // dialog is shown.
        if (UserServiceManager.getInstance().isSupportMethod("exit")) {
            UserServiceManager.getInstance().exit();
            return;
        }
        // Built once, with the activity of the first exit. Later exits reuse it and pass the
        // current activity to show.
        if (exitDialogManager == null) {
            exitDialogManager = new ExitDialogManager(activity);
        }
        exitDialogManager.show(activity);
    }

    private abstract static class InstanceHolder {
        /**
         * The holder idiom: one instance, created on first getInstance, with no locking.
         */
        static final ZeusSDK INSTANCE = new ZeusSDK();
    }
}
