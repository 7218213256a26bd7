/*
 * Runs real-name certification for the SDK. It decides whether a check is needed, asks the server
 * for an existing result, opens a dialog where the user enters a name and ID, submits that data,
 * and saves the outcome in ZeusCache. All state is static: certifying marks a dialog on screen,
 * inForeground follows activity pause and resume, and pendingListeners holds callers waiting for
 * the dialog until onVerified or onClose notifies and clears them. certify is the usual entry
 * point; it wraps the caller with analytics and toasts before certifyIfNeeded picks a path. A
 * separate timer polls every two seconds to fire a one-time reward once the player is certified.
 */
package com.zeus.core.impl.certification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.base.net.Callback;
import com.zeus.core.impl.base.net.RequestCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.network.ServerApi;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DeviceUtils;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.api.OnRealNameCertificationListener;
import com.zeus.realname.api.OnRealNameCertificationRewardListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RealNameCertification {

    private static final String TAG = "com.zeus.core.impl.certification.RealNameCertification";

    /**
     * Only stored and returned by its setter and getter; no logic in this class reads it.
     */
    private static boolean realNameEnabled = false;

    /**
     * Like realNameEnabled, only stored and returned, with logging on each access.
     */
    private static boolean customRealName = false;

    /**
     * True from the moment showCertificationDialog shows the dialog until its onVerified or
     * onClose runs. While true, showCertificationActivity starts no new activity, and the resume
     * handler uses it to relaunch a dialog that is no longer in front.
     */
    private static boolean certifying;

    /**
     * Stays false until the lifecycle listener sees an onResume, so reward polling never fires
     * without registerLifecycleListener.
     */
    private static boolean inForeground;

    /**
     * Shared by query and submit: each reloads it from the cache or generates it, then removes
     * dashes. It is written back to the cache only after the server confirms a result.
     */
    private static String aiCode;

    /**
     * Callers waiting on the dialog, each added at most once; all are notified and the list is
     * cleared on verify (success with the age) or close (failure -3).
     */
    private static final List<OnRealNameCertificationListener> pendingListeners = new ArrayList<>(1);

    /**
     * Fired at most once by the polling task, then set to null.
     */
    private static OnRealNameCertificationRewardListener rewardListener;

    /**
     * Set to true by any successful report and to false by any failed one. reportCertification
     * sends ONLINE only while this is false and OFFLINE only while it is true.
     */
    private static boolean onlineMode = false;

    /**
     * On each resume it waits 500 ms on the main thread. Then, if a dialog is still marked open
     * and a game activity is in front, it relaunches the dialog activity; the pending listeners
     * stay queued for it.
     */
    public static void registerLifecycleListener() {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {

            @Override
            public void onPause() {
                inForeground = false;
            }

            @Override
            public void onResume() {
                inForeground = true;
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked after the delay because a pause within those 500 ms turns
                        // inForeground false again.
                        if (certifying && AppUtils.isGameActivity() && inForeground) {
                            // Must be cleared first, since showCertificationActivity starts
                            // nothing while certifying is true.
                            certifying = false;
                            showCertificationActivity(null);
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Told once the dialog closes, whether the user verified or cancelled.
     */
    public interface CertificationEndListener {

        void onCertificationEnd();
    }

    /**
     * Wraps the caller. A failure posts a toast and then the code; a success marks the player
     * certified, stores a non-negative age, posts a toast and passes the age on. Both outcomes
     * reach the caller on the main thread. With force the dialog opens even if the player is
     * already certified.
     */
    public static void certify(final OnRealNameCertificationListener listener, boolean force) {
        // Sent on every call, even when certifyIfNeeded then finds the player already certified.
        reportShow(); //实名认证弹窗
        certifyIfNeeded(new OnRealNameCertificationListener() {
            @Override
            public void onCertificationFailed(final int code) {
                reportFailed(); //实名认证失败
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // -3: the user closed the dialog
                        if (code == -3) {
                            Toast.makeText(ZeusSDK.getInstance().getContext(), "下次记得实名认证哦~", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ZeusSDK.getInstance().getContext(), "实名认证失败", Toast.LENGTH_SHORT).show();
                        }
                        if (listener != null) {
                            listener.onCertificationFailed(code);
                        }
                    }
                });
            }

            @Override
            public void onCertificationSuccess(final int age) {
                saveCertified(true);
                // A negative age is still passed to the caller but is not stored.
                if (age >= 0) {
                    saveAge(age);
                }
                reportSuccess(); //实名认证成功
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ZeusSDK.getInstance().getContext(), "实名认证成功", Toast.LENGTH_SHORT).show();
                        if (listener != null) {
                            listener.onCertificationSuccess(age);
                        }
                    }
                });

            }
        }, force);
    }

    /**
     * Shows RealNameDialog and marks certifying. onVerified stores everything the user entered and
     * resolves pending listeners with the age; onClose resolves them with -3. In both cases the
     * end listener runs before the pending listeners.
     */
    public static void showCertificationDialog(Activity activity, final CertificationEndListener listener) {
        new RealNameDialog(activity).setListener(new RealNameDialog.CertificationListener() {
            @Override
            public void onVerified(String name, String id, int age) {
                LogUtils.d(TAG, "[real name certification success] " + age);
                certifying = false;
                saveCertified(true);
                if (age >= 0) {
                    saveAge(age);
                }
                saveName(name);
                saveIdCard(id);
                // Gender is derived from the ID number, not entered separately.
                int gender = AgeParser.parseGender(id);
                saveGender(gender);
                if (listener != null) {
                    listener.onCertificationEnd();
                }
                if (pendingListeners != null && !pendingListeners.isEmpty()) {
                    for (OnRealNameCertificationListener item : pendingListeners) {
                        item.onCertificationSuccess(age);
                    }
                    // Cleared after notifying, so a later dialog does not notify the same callers
                    // again.
                    pendingListeners.clear();
                }
            }

            @Override
            public void onClose() {
                LogUtils.w(TAG, "[real name certification cancel] ");
                reportCancel();
                certifying = false;
                if (listener != null) {
                    listener.onCertificationEnd();
                }
                if (pendingListeners != null && !pendingListeners.isEmpty()) {
                    for (OnRealNameCertificationListener item : pendingListeners) {
                        // -3 is the code that certify's wrapper treats as a user close, showing a
                        // reminder toast instead of a failure toast.
                        item.onCertificationFailed(-3);
                    }
                    pendingListeners.clear();
                }
            }
        }).show();
        // Set after show() so that showCertificationActivity and the resume check see the dialog
        // as open.
        certifying = true;
    }

    /**
     * Has three paths. Force shows the dialog activity at once. When ZeusSDK does not report the
     * player certified, the server is queried first and the dialog opens only if the query fails.
     * Otherwise success is reported with the stored age and no network call.
     */
    private static void certifyIfNeeded(final OnRealNameCertificationListener listener, boolean force) {
        if (!ZeusSDK.getInstance().isRealNameCertification() || force) {
            if (force) {
                showCertificationActivity(listener);
            } else {
                queryCertificationResult(new OnRealNameCertificationListener() {
                    @Override
                    public void onCertificationFailed(int code) {
                        // Every query failure, including a network error or no usable stored
                        // result, falls through to manual entry.
                        showCertificationActivity(listener);
                    }

                    @Override
                    public void onCertificationSuccess(int age) {
                        LogUtils.d(TAG, "[query real name certification onSuccess] " + age);
                        if (listener != null) {
                            listener.onCertificationSuccess(age);
                        }
                    }
                });
            }
        } else {
            int age = ZeusSDK.getInstance().getPlayerAge();
            LogUtils.d(TAG, "[already real name certification] " + age);
            if (listener != null) {
                listener.onCertificationSuccess(age);
            }
        }
    }

    /**
     * Queues the listener even when no activity is started, so a caller arriving while a dialog is
     * open gets that dialog's outcome. The contains check stops one listener from being notified
     * twice. A null listener, as the resume relaunch passes, is simply not queued. NEW_TASK is
     * needed because the context used may not be an activity.
     */
    public static void showCertificationActivity(final OnRealNameCertificationListener listener) {
        if (listener != null && !pendingListeners.contains(listener)) {
            pendingListeners.add(listener);
        }
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();
                // Skipped when there is no context or a dialog is already showing; the queued
                // listener then waits for the current dialog.
                if (context != null && !certifying) {
                    Intent intent = new Intent();
                    intent.setClass(context, ZeusDialogActivity.class);
                    intent.putExtra("DIALOG_TYPE", 104);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

    }

    /**
     * Reuses the cached identifier or generates one and asks the server for an existing result.
     * Success needs non-empty pi and birthday fields and a parsed age above zero; the identifier,
     * pi, certified flag, age and birthday are then cached. Every other outcome reports -1,
     * including a missing field, which makes getString throw.
     */
    public static void queryCertificationResult(final OnRealNameCertificationListener listener) {
        aiCode = ZeusCache.getInstance().getString("real_name_certification_ai");
        if (TextUtils.isEmpty(aiCode)) {
            // A freshly generated identifier is cached only once the server returns a valid
            // result.
            aiCode = CertificationIdGenerator.generateAi();
        }
        if (!TextUtils.isEmpty(aiCode)) {
            aiCode = aiCode.replace("-", "");
            LogUtils.d(TAG, "[realNameCertificationResultQuery] ai=" + aiCode);
            ServerApi.queryRealNameCertification(aiCode, new RequestCallback() {
                @Override
                public void onFailed(int code, String message) {
                    LogUtils.e(TAG, "[realNameCertificationResultQuery request onFailed] code=" + code + ",msg=" + message);
                    if (listener != null) {
                        listener.onCertificationFailed(-1);
                    }
                }

                @Override
                public void onSuccess(String body) {
                    LogUtils.d(TAG, "[realNameCertificationResultQuery request onSuccess] data=" + body);
                    if (!TextUtils.isEmpty(body)) {
                        try {
                            JSONObject jo = new JSONObject(body);
                            String pi = jo.getString("pi");
                            String birthday = jo.getString("birthday");
                            if (!TextUtils.isEmpty(pi) && !TextUtils.isEmpty(birthday)) {
                                int age = AgeParser.parseAgeFromBirthday(birthday);
                                // A birthday that parses to age 0 or below counts as no result and
                                // ends in the -1 failure below.
                                if (age > 0) {
                                    ZeusCache.getInstance().saveString("real_name_certification_ai", aiCode);
                                    ZeusCache.getInstance().saveString("real_name_certification_pi", pi);
                                    saveCertified(true);
                                    saveAge(age);
                                    saveBirthday(birthday);
                                    if (listener != null) {
                                        listener.onCertificationSuccess(age);
                                    }
                                    // Returns so that the shared failure call below runs only for
                                    // unusable responses.
                                    return;
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (listener != null) {
                        listener.onCertificationFailed(-1);
                    }
                }
            });
        } else {
            LogUtils.e(TAG, "[realNameCertificationResultQuery onFailed] ai is null.");
            if (listener != null) {
                listener.onCertificationFailed(-1);
            }
        }
    }

    /**
     * Sends a report only when all gates pass: the mode differs from the current onlineMode state,
     * the user service supports selfRealNameCertification, the cached platform is empty or Nppa,
     * and a pi from an earlier query or submit is cached. For example, with onlineMode false and
     * mode ONLINE, type is 1 and online is 0 if certified, else 2.
     */
    public static void reportCertification(CertificationMode mode) {
        if (onlineMode && mode == CertificationMode.ONLINE || !onlineMode && mode == CertificationMode.OFFLINE) {
            return;
        }

        if (!UserServiceManager.getInstance().isSupportMethod("selfRealNameCertification")) {
            return;
        }
        String plat = ZeusCache.getInstance().getString("real_name_certification_plat");
        if (!TextUtils.isEmpty(plat) && !plat.equals("Nppa")) {
            return;
        }
        LogUtils.d(TAG, "[realNameCertificationReport] " + mode);
        // A new report id is generated on each call, unlike aiCode, which is reused from the
        // cache.
        String ai = CertificationIdGenerator.generateReportId();
        String pi = ZeusCache.getInstance().getString("real_name_certification_pi");
        if (!TextUtils.isEmpty(pi)) {
            int type = (mode == CertificationMode.ONLINE) ? 1 : 0;
            int online = isRealNameCertified() ? 0 : 2;
            String deviceId = DeviceUtils.getDeviceId(ZeusSDK.getInstance().getContext());
            ServerApi.reportRealName(ai, type, online, deviceId, pi, new RequestCallback() {

                @Override
                public void onSuccess(String body) {
                    // Any accepted report, ONLINE or OFFLINE, sets this; any failure clears it,
                    // which allows the next ONLINE report again.
                    onlineMode = true;
                }

                @Override
                public void onFailed(int code, String message) {
                    onlineMode = false;
                }
            });
        }
    }

    /**
     * Rejects an empty name or ID, then sends both with the shared identifier to the server. Every
     * callback to the caller is posted to the main thread. On success the identifier, the
     * certified flag and the age parsed locally from the ID are saved even if the response body
     * fails to parse.
     */
    public static void submitCertification(final String name, final String id, final Callback callback) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            LogUtils.e(TAG, "[realNameCertification onFailed] name or id is null.");
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(-1, "name or id is null");
                    }
                }
            });
            return;
        }
        aiCode = ZeusCache.getInstance().getString("real_name_certification_ai");
        if (TextUtils.isEmpty(aiCode)) {
            aiCode = CertificationIdGenerator.generateAi();
        }
        if (!TextUtils.isEmpty(aiCode)) {
            aiCode = aiCode.replace("-", "");
            LogUtils.d(TAG, "[realNameCertification] ai=" + aiCode);
            AnalyticsManager.getInstance().onSdkEvent("real_name_certification_request"); //开始请求实名认证
            ServerApi.verifyRealName(aiCode, name, id, new RequestCallback() {

                @Override
                public void onFailed(int code, final String message) {
                    AnalyticsManager.getInstance().onSdkEvent("real_name_certification_request_failed"); //失败
                    LogUtils.e(TAG, "[realNameCertification request onFailed] code=" + code + ",msg=" + message);
                    // Server code 35007 reaches the caller as -1; all other codes pass through
                    // unchanged.
                    final int c = (code == 35007) ? -1 : code;
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(c, message);
                            }
                        }
                    });
                }

                @Override
                public void onSuccess(String body) {
                    LogUtils.d(TAG, "[realNameCertification request onSuccess] data=" + body);
                    // A parse error is only printed; certification still counts as done.
                    try {
                        JSONObject jo = new JSONObject(body);
                        // optString yields an empty string for a missing key. That empty value is
                        // cached as is and later makes reportCertification skip the report.
                        String pi = jo.optString("pi");
                        String plat = jo.optString("plat");
                        ZeusCache.getInstance().saveString("real_name_certification_pi", pi);
                        ZeusCache.getInstance().saveString("real_name_certification_plat", plat);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ZeusCache.getInstance().saveString("real_name_certification_ai", aiCode);
                    saveCertified(true);
                    // The age comes from the ID number, not from the server response.
                    final int age = AgeParser.parseAge(id);
                    saveAge(age);
                    AnalyticsManager.getInstance().onSdkEvent("real_name_certification_request_success"); //成功
                    ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(age);
                            }
                        }
                    });
                }
            });

        } else {
            LogUtils.e(TAG, "[realNameCertification onFailed] ai is null.");
            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailed(-1, "ai is null");
                    }
                }
            });
        }
    }

    public static void saveAge(int age) {
        ZeusCache.getInstance().saveInt("core_player_age", age);
    }

    public static void saveGender(int gender) {
        ZeusCache.getInstance().saveInt("core_player_gender", gender);
    }

    /**
     * Stored only when non-empty and accepted by NumberUtils.isNumber; otherwise any earlier value
     * is kept.
     */
    public static void saveBirthday(String birthday) {
        if (!TextUtils.isEmpty(birthday) && NumberUtils.isNumber(birthday)) {
            ZeusCache.getInstance().saveString("real_name_certification_birthday", birthday);
        }
    }

    public static void saveName(String name) {
        if (!TextUtils.isEmpty(name)) {
            ZeusCache.getInstance().saveString("real_name_certification_name", name);
        }
    }

    /**
     * Stored only if AgeParser accepts it; the dialog path still saves an age and gender derived
     * from an ID that fails this check.
     */
    public static void saveIdCard(String id) {
        if (!TextUtils.isEmpty(id) && AgeParser.isValidIdCard(id)) {
            ZeusCache.getInstance().saveString("real_name_certification_id_card", id);
        }
    }

    public static String getIdCard() {
        return ZeusCache.getInstance().getString("real_name_certification_id_card");
    }

    public static String getBirthday() {
        return ZeusCache.getInstance().getString("real_name_certification_birthday");
    }

    public static void saveCertified(boolean certified) {
        ZeusCache.getInstance().saveBoolean("core_real_name_certification", certified);
    }

    public static int getAge() {
        int age = ZeusCache.getInstance().getInt("core_player_age");
        LogUtils.d(TAG, "[age] " + age);
        return age;
    }

    public static int getGender() {
        int gender = ZeusCache.getInstance().getInt("core_player_gender");
        LogUtils.d(TAG, "[gender] " + gender);
        return gender;
    }

    public static boolean isRealNameCertified() {
        boolean certified = ZeusCache.getInstance().getBoolean("core_real_name_certification");
        LogUtils.d(TAG, "[isRealNameCertification] " + certified);
        return certified;
    }

    public static boolean isAdult() {
        // The threshold of 18 is inclusive: an age of 17 gives false and 18 gives true.
        boolean isAdult = getAge() >= 18;
        LogUtils.d(TAG, "[isAdult] " + isAdult);
        return isAdult;
    }

    public static void setRealNameEnabled(boolean enabled) {
        realNameEnabled = enabled;
    }

    public static boolean isRealNameEnabled() {
        return realNameEnabled;
    }

    public static void setCustomRealName(boolean isCustom) {
        LogUtils.d(TAG, "[setIsCustomRealName] " + isCustom);
        customRealName = isCustom;
    }

    public static boolean isCustomRealName() {
        LogUtils.d(TAG, "[isCustomRealName]" + customRealName);
        return customRealName;
    }

    /**
     * Ignored if the listener is null, if the user service lacks real-name support, or if the
     * cache records the reward as already granted. Otherwise it replaces any earlier listener and
     * restarts polling.
     */
    public static void registerRewardListener(OnRealNameCertificationRewardListener listener) {
        if (listener != null) {
            boolean isReward = ZeusCache.getInstance().getBoolean("real_name_certification_reward");
            if (UserServiceManager.getInstance().isSupportRealNameCertification() && !isReward) {
                rewardListener = listener;
                startRewardPolling();
            }
        }
    }

    /**
     * Both are discarded on cancel because a cancelled Timer or TimerTask cannot be scheduled
     * again, so startRewardPolling always builds new ones.
     */
    private static Timer pollTimer;
    private static TimerTask pollTask;

    private static void startRewardPolling() {
        // Stops any earlier poll first, so only one timer runs at a time.
        cancelPolling();
        if (pollTimer == null) {
            pollTimer = new Timer();
        }
        if (pollTask == null) {
            pollTask = new TimerTask() {

                @Override
                public void run() {
                    boolean isReward = ZeusCache.getInstance().getBoolean("real_name_certification_reward");
                    // Runs at once and then every 2000 ms. The first tick where the app is in the
                    // foreground, the reward is not yet granted, support is on and the player is
                    // certified fires the reward.
                    if (inForeground && !isReward && UserServiceManager.getInstance().isSupportRealNameCertification() && isRealNameCertified()) {
                        if (rewardListener != null) {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    rewardListener.OnRealNameCertificationReward();
                                    rewardListener = null;
                                }
                            });
                            // Cancelling inside the task's own run stops further ticks. The saved
                            // flag makes later registrations and ticks skip the reward.
                            cancelPolling();
                            ZeusCache.getInstance().saveBoolean("real_name_certification_reward", true);
                        }
                    }
                }
            };
        }
        pollTimer.schedule(pollTask, 0, 2000);
    }

    private static void cancelPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * Each of these four methods sends one fixed SDK analytics event name.
     */
    public static void reportSuccess() {
        AnalyticsManager.getInstance().onSdkEvent("real_name_certification_success");
    }

    public static void reportShow() {
        AnalyticsManager.getInstance().onSdkEvent("real_name_certification_show");
    }

    public static void reportFailed() {
        AnalyticsManager.getInstance().onSdkEvent("real_name_certification_failed");
    }

    public static void reportCancel() {
        AnalyticsManager.getInstance().onSdkEvent("real_name_certification_cancel");
    }
}
