/*
 * Decides whether the privacy policy must be shown, shows it, and on agreement records consent and
 * starts SDK services. requestPolicy answers at once when consent is known. Otherwise it queues
 * the listener and, one second later, launches ZeusDialogActivity with dialog type 102.
 * showPolicyDialog builds the dialog; its agree and reject handlers clear isShowing, persist the
 * choice, and notify and clear the queued listeners, and reject also finishes the activity and
 * exits the app. A lifecycle listener repeats the request when the game activity resumes while a
 * dialog was marked showing. initAfterAgree runs post-consent startup at most once per process,
 * and all state lives in static fields.
 */
package com.zeus.core.impl.policy2;

import android.app.Activity;
import android.content.Intent;

import com.zeus.ads.impl.plugin.AdPluginManager;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.debugtool.DebugFloatManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account2.AccountManager;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.privacy.BasePrivacyDialog;
import com.zeus.core.impl.privacy.PrivacyDetailDialog;
import com.zeus.core.impl.privacy.PrivacyPolicyDialog;
import com.zeus.core.impl.security.SecurityChecker;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.core.impl.wifimac.WifiMacHook;
import com.zeus.log.api.LogUtils;
import com.zeus.policy.api.OnPrivacyPolicyListener;
import com.zeus.remoteconfig.manager.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

public abstract class PrivacyPolicyManager {

    private static final String TAG = "com.zeus.core.impl.policy2.PrivacyPolicyManager";

    /**
     * True from policyDialog.show() until agree, reject or the resume handler resets it.
     */
    private static boolean isShowing;
    /**
     * Lets the delayed resume check skip its work if the activity paused again within the delay.
     */
    private static boolean isResumed;
    private static boolean isAgreed;
    private static boolean isInitialized;

    private static boolean isCustomPolicy;

    public static void registerLifecycleListener() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {

            @Override
            public void onResume() {
                // The check runs 500 ms later. If onPause arrives in between, isResumed is false
                // by then and nothing is requested.
                isResumed = true;
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing && AppUtils.isGameActivity() && isResumed) {
                            // Cleared first so that the !isShowing check in requestPolicy lets it
                            // launch the dialog activity again.
                            isShowing = false;
                            PrivacyPolicyManager.requestPolicy(ZeusPlatform.getInstance().getActivity(), null);
                        }
                    }
                }, 500);
            }

            @Override
            public void onPause() {
                isResumed = false;
            }
        });
    }

    public static boolean isCustomPolicy() {
        LogUtils.d(TAG, "[isIsCustomPolicy] " + isCustomPolicy);
        return isCustomPolicy;
    }

    public static void setCustomPolicy(boolean customPolicy) {
        LogUtils.d(TAG, "[setIsCustomPolicy] " + customPolicy);
        isCustomPolicy = customPolicy;
    }

    /**
     * The flag is set before the startup calls, so a second call does nothing even if one of those
     * calls threw the first time.
     */
    public static void initAfterAgree() {
        if (!isInitialized) {
            // 初始化
            isInitialized = true;
            ServiceManager.getInstance().onPrivacyPolicyAgree();
            AdPluginManager.getInstance().notifyPrivacyPolicyAgree();
            RemoteConfigManager.getInstance().fetchRemoteConfig();
            LoginManager.defaultAuth();
            NetworkUtils.startNetCheckTimer();
            SecurityChecker.scheduleChecks();

            if (ZeusSDK.getInstance().isDebugMode()) {
                DebugFloatManager.show2(ZeusPlatform.getInstance().getActivity());
            }

            AccountManager.refreshPlatformActivity();
        }
    }

    public static boolean isPolicyAgreed() {
        // Only a false value is re-read from the cache. Once true, it stays true in memory until
        // setPolicyAgreed(false) is called.
        if (!isAgreed) {
            isAgreed = ZeusCache.getInstance().getBoolean("core_privacy_policy_is_agree");
        }
        LogUtils.d(TAG, "[is agree privacy policy] " + isAgreed);
        return isAgreed;
    }

    public static void setPolicyAgreed(boolean isAgree) {
        // The in-memory flag and the persistent cache are updated together.
        isAgreed = isAgree;
        ZeusCache.getInstance().saveBoolean("core_privacy_policy_is_agree", isAgree);
    }

    public static void showUserInfoListPolicy(Activity activity) {
        showPolicyUrl(activity, ZeusSDK.getInstance().getUserInfoListDetailUrl());
    }

    public static void showUserProtocol(Activity activity) {
        showPolicyUrl(activity, ZeusSDK.getInstance().getUserProtocolUrl());
    }

    public static void showThirdSdkDetail(Activity activity) {
        showPolicyUrl(activity, ZeusSDK.getInstance().getThirdSdkDetailUrl());
    }

    public static void showPrivacyPolicy(Activity activity) {
        showPolicyUrl(activity, ZeusSDK.getInstance().getPrivacyPolicyUrl());
    }

    public static void showChildUserProtocol(Activity activity) {
        showPolicyUrl(activity, ZeusSDK.getInstance().getChildUserProtocolUrl());
    }

    public static void showChildPrivacyPolicy(Activity activity) {
        showPolicyUrl(activity, ZeusSDK.getInstance().getChildPrivacyPolicyUrl());
    }

    private static void showPolicyUrl(Activity activity, String policyUrl) {
        // A null activity shows nothing and raises no error.
        if (activity != null) {
            new PrivacyDetailDialog(activity)
                    .showUrl(policyUrl)
                    .show();
        }
    }

    /**
     * Returns false when consent is already given. If the storage key "privacy_policy_show" exists
     * and is false, consent is recorded as given and persisted, so the policy never shows. An
     * absent key allows it to show.
     */
    private static boolean canShowPolicy() {
        if (isPolicyAgreed()) {
            return false;
        }
        if (ZeusStorageManager.getInstance().containsKey("privacy_policy_show") &&
                !ZeusStorageManager.getInstance().getBoolean("privacy_policy_show")) {
            setPolicyAgreed(true);
            return false;
        }
        LogUtils.d(TAG, "[can show privacy policy] true");
        return true;
    }

    /**
     * Holds listeners waiting for the dialog's outcome. contains() uses equals, so the same
     * listener is queued at most once; the queue is emptied after either choice.
     */
    private static List<OnPrivacyPolicyListener> pendingListeners = new ArrayList<>();

    public static void requestPolicy(final Activity activity, final OnPrivacyPolicyListener listener) {
        if (isPolicyAgreed()) {
            if (listener != null) {
                listener.onAccept();
            }
            return;
        }

        // When canShowPolicy returns false because of the storage flag, it has also recorded
        // consent, so the branch below calls onAccept.
        if (canShowPolicy() && (activity != null)) {

            if (listener != null && !pendingListeners.contains(listener)) {
                pendingListeners.add(listener);
            }
            // isShowing turns true only in showPolicyDialog, so once the dialog is up, later
            // requests only queue their listener.
            if (!isShowing) {

                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(activity, ZeusDialogActivity.class);
                        intent.putExtra("DIALOG_TYPE", 102);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }, 1000);

            }

            return;
        }

        // Reached when there is no activity, or when the policy may not be shown. Without an
        // activity and without consent the listener gets onRefuse, and with no listener nothing
        // happens.
        if (isPolicyAgreed()) {
            if (listener != null) {
                listener.onAccept();
                return;
            }
        } else {
            if (listener != null) {
                listener.onRefuse();
                return;
            }
        }

    }

    public static void showPolicyDialog(final Activity activity, final PolicyEndCallback callback) {
        // The hook is installed before the dialog shows and removed in onAgree.
        WifiMacHook.hook(activity);
        AnalyticsManager.getInstance().onSdkEvent("show_privacy_policy");

        PrivacyPolicyInfo privacyPolicyInfo = new PrivacyPolicyInfo();
        // Hides the cancel button; every other info field is left unset.
        privacyPolicyInfo.setShowCancel(false);

        PrivacyPolicyDialog policyDialog = new PrivacyPolicyDialog(activity, privacyPolicyInfo);
        policyDialog.setListener(new BasePrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onAgree() {
                WifiMacHook.unhook(activity);
                isShowing = false;
                // Consent is persisted before any callbacks run, so listeners calling
                // isPolicyAgreed see true.
                setPolicyAgreed(true);
                AnalyticsManager.getInstance().onSdkEvent("agree_privacy_policy");

                if (callback != null) {
                    callback.OnPrivacyPolicyEnd();
                }

                if (pendingListeners != null) {
                    // Listeners run in the order they were queued, and the queue is cleared after
                    // the loop.
                    for (OnPrivacyPolicyListener listener : pendingListeners) {
                        listener.onAccept();
                    }
                    pendingListeners.clear();
                }
            }

            @Override
            public void onReject() {

                isShowing = false;
                // False is stored, so the next launch asks again.
                setPolicyAgreed(false);
                if (callback != null) {
                    callback.OnPrivacyPolicyEnd();
                }

                if (pendingListeners != null) {
                    for (OnPrivacyPolicyListener listener : pendingListeners) {
                        listener.onRefuse();
                    }
                    pendingListeners.clear();
                }

                // The activity is finished only if it is not already destroyed, then the app
                // exits.
                if (activity != null && !activity.isDestroyed()) {
                    activity.finish();
                }
                AppUtils.exitApp();
            }
        });
        policyDialog.show();
        // Set after show() returns. The resume handler and requestPolicy read this flag.
        isShowing = true;

    }

    /**
     * Called after either choice, before the queued listeners are notified.
     */
    public interface PolicyEndCallback {
        void OnPrivacyPolicyEnd();
    }
}
