/*
 * Enforces minor-protection limits on play time and payments, based on the age group derived from
 * real-name certification. init reads stored switches, then loads pay bands and time rules on a
 * worker through loadConfig. It also starts a 10-second play timer that adds up daily play time.
 * start adds a 30-second age check that runs isLimitedNow, which matches the time rules and
 * schedules dialogs. Payment checks combine the per-age pay bands with a monthly paid total kept
 * in ZeusCache. The manager's state lives in static fields shared by timer threads, the SDK worker
 * and the main thread, and every dialog goes through showDialog, which uses the dialogShowing flag
 * so that dialogs do not stack.
 */
package com.zeus.core.impl.indulgence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account2.AccountManager;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.base.activity.ZeusDialogActivity;
import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.certification.AgeParser;
import com.zeus.core.impl.certification.CertificationMode;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.indulgence2.IndulgenceDialog;
import com.zeus.core.impl.indulgence2.IndulgenceExitDialog;
import com.zeus.core.impl.lifecycle.ActivityTracker;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.DateUtils;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;
import com.zeus.realname.api.OnRealNameCertificationListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷管理
 */
public abstract class IndulgenceManager {

    private static final String TAG = "com.zeus.core.impl.indulgence.IndulgenceManager";
    /**
     * 当前时间
     */
    private static long currentTime;
    /**
     * 当前时间段的结束时间 毫秒
     */
    private static long sectionEndTime;
    /**
     * 是否可取消，默认可取消
     */
    private static boolean cancelable = true;
    /**
     * 是否开启防沉迷限制，默认开启
     */
    private static boolean indulgenceEnabled = true;
    /**
     * 未成年人限制年龄，表示该年龄以下玩家都会受限制
     */
    private static int miniAgeLimit;

    /**
     * Wall-clock time of the previous play tick. Each tick measures the gap from it and then
     * overwrites it, even when that gap is rejected.
     */
    private static long lastTickTime;

    /**
     * Set through setPlayingGame. While it is true, the age check task returns without checking
     * anything.
     */
    private static boolean playingGame;

    /**
     * IndulgencePayConfig entries built by parsePayConfig and searched in order by the pay-limit
     * methods; the first valid band that contains the age wins.
     */
    private static List payConfigList;

    /**
     * IndulgenceTimeConfig entries built by parseTimeRules. When this is null or empty,
     * isLimitedNow matches no rule.
     */
    private static List timeRuleList;

    /**
     * Both timers and their tasks are cancelled and rebuilt on every start, because a cancelled
     * Timer or TimerTask cannot be scheduled again.
     */
    private static Timer playTimer;

    private static TimerTask playTask;

    private static Timer ageCheckTimer;

    private static TimerTask ageCheckTask;

    /**
     * True while an indulgence dialog is on screen. showDialog ignores requests while it is set,
     * and each dialog button or certification callback clears it.
     */
    private static boolean dialogShowing;
    /**
     * 游戏Activity是否处于resumed
     */
    private static boolean activityResumed;

    /**
     * Last info passed to showDialog, kept so the onResume listener can show it again when the
     * game activity returns while dialogShowing is still true.
     */
    private static IndulgenceInfo pendingDialogInfo;

    private static TickListener tickListener;

    /**
     * Set the first time a rule match schedules the countdown dialog. Nothing in this class clears
     * it, so later matches return true without scheduling that dialog again.
     */
    private static boolean timeDialogShown;

    /**
     * 是否处于防沉迷限制中
     *
     * @return true表示处于防沉迷限制区间
     */
    private static boolean isLimitedNow() {
        int age = getRealNameAge();
        int ageGroup = getAgeGroup();
        LogUtils.d(TAG, "[ageGroup] " + ageGroup);

        boolean showCertification;
        // Group 0 (uncertified) and groups 3 to 5 (under 18) go on to the rule check, and group 1
        // or any other value returns true at once. The flag later passed to the dialog is true
        // only for the minor groups.
        switch (ageGroup) {
            /* 未实名认证者 */
            case 0:
                showCertification = false;
                // An uncertified user with the stored skip flag returns true here, the same way as
                // an adult.
                if (ZeusStorageManager.getInstance().getBoolean("real_name_certification_skip")) {
                    /* 直接放行 */
                    return true;
                }
                break;
            case 3:
            case 4:
            case 5:
                /* 未成年人做时间段校验，定义好的时间段限制游戏时间 */
                showCertification = true;
                break;
            case 1:
            default:
                /* 成年用户已放行 */
                return true;
        }

        // Rules are tried in list order, and the first rule whose days and time both match returns
        // true. A rule whose time window does not contain now is skipped with continue, while a
        // rule with an empty time matches for the whole day.
        if (timeRuleList != null && !timeRuleList.isEmpty()) {
            /* 校验时间段规则 */
            currentTime = now();
            int date = DateUtils.getDateOfYearMonthDay(currentTime);
            LogUtils.d(TAG, "[dateOfYearMonthDay] " + date);
            for (IndulgenceTimeConfig config : (List<IndulgenceTimeConfig>) timeRuleList) {
                String type = config.getType();
                String days = config.getDays();
                String time = config.getTime();
                // For dayrange, days holds two YYYYMMDD integers joined by a dash. The current
                // date is compared numerically and inclusively against both ends, so a date equal
                // to the end still matches.
                if ("dayrange".equals(type)) {
                    if (!TextUtils.isEmpty(days) && days.contains("-")) {
                        String[] dayArray = days.split("-");
                        if (dayArray.length >= 2 &&
                                NumberUtils.isNumber(dayArray[0]) &&
                                NumberUtils.isNumber(dayArray[1])) {
                            int startDate = Integer.parseInt(dayArray[0]);
                            int endDate = Integer.parseInt(dayArray[1]);
                            if (date >= startDate && date <= endDate) {
                                if (!TextUtils.isEmpty(time)) {
                                    // isInTimeSection also updates sectionEndTime, which the
                                    // countdown text and the play tick read.
                                    if (!isInTimeSection(date, time, currentTime)) {
                                        continue;
                                    } else if (!timeDialogShown) {
                                        timeDialogShown = true;
                                        scheduleTimeDialog(showCertification, true, false);
                                    }
                                }
                                /* 符合该限制规则 */
                                return true;
                            }
                        }
                    }
                } else if ("weekdays".equals(type)) {
                    // For weekdays, the number returned by DateUtils.getWeek is matched as a
                    // substring of days. For example, with days "5,6,7" a week value of 6 matches.
                    int week = DateUtils.getWeek(currentTime);
                    LogUtils.d(TAG, "[week] " + week);
                    if (!TextUtils.isEmpty(days) && days.contains(String.valueOf(week))) {
                        if (!TextUtils.isEmpty(time)) {
                            if (!isInTimeSection(date, time, currentTime)) {
                                continue;
                            } else if (!timeDialogShown) {
                                timeDialogShown = true;
                                scheduleTimeDialog(showCertification, true, false);
                            }
                        }
                        /* 符合该限制规则 */
                        return true;
                    }
                }
            }
        }
        // With no matching rule, a dialog without countdown is scheduled on every call, and the
        // 30-second age check repeats the call. scheduleTimeDialog still drops the dialog unless
        // the switches allow it and an activity is resumed.
        scheduleTimeDialog(showCertification, false, false);
        return false;
    }

    private static int getRealNameAge() {
        return RealNameCertification.getAge();
    }

    /**
     * 该用户实名是都已经进行实名身份校验
     *
     * @return true 已实名
     */
    private static boolean isRealNameCertified() {
        return RealNameCertification.isRealNameCertified();
    }

    /**
     * Builds the payment notice for users who are not certified and shows it on the main thread
     * one second later. The certification entry and its tip appear only when the user is
     * uncertified and the real-name service is supported.
     */
    private static void showNoticeDialog() {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                boolean certified = isRealNameCertified();
                boolean serviceEnabled = UserServiceManager.getInstance().isSupportRealNameCertification();
                boolean showCertification = !certified && serviceEnabled;
                IndulgenceInfo info = new IndulgenceInfo();
                info.setShowCertification(showCertification);
                info.setShowUpdateInfo(false);
                info.setExitGame(false);
                info.setNoticeUrl("https://cdn.publisher.example/publishers/docs/zeus_indulgence_notice.html");
                info.setNoticeUrl2("https://cdn.publisher.example/publishers/docs/zeus_indulgence_notice2.html");
                Context context = ZeusSDK.getInstance().getContext();
                if (context != null) {
                    // Strings are looked up by name with getIdentifier in the host package, so
                    // renaming the resource breaks this lookup at runtime.
                    info.setContent(context.getResources().getString(context.getResources()
                            .getIdentifier("zeus_indulgence_pay_content_not_certification",
                                    "string", context.getPackageName())));
                    if (showCertification) {
                        info.setTips2(context.getResources().getString(context.getResources()
                                .getIdentifier("zeus_indulgence_real_name_tips",
                                        "string", context.getPackageName()))
                        );
                    }
                }
                showDialog(info);
            }
        }, 1000);
    }

    private static void loadConfig() {
        // Runs on the SDK worker. It first re-derives a certified user's age from the stored ID
        // card, or from the birthday when no valid ID card is cached, and then parses the pay
        // bands and time rules. Any exception is printed, and the remaining steps are skipped.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    /* 实名认证获取年龄，与上一次缓存的作比较，校验年龄真伪性 */
                    if (isRealNameCertified()) {
                        String idCard = RealNameCertification.getIdCard();
                        /* 如果有身份证号则使用身份证号解析即可 */
                        if (!TextUtils.isEmpty(idCard) && AgeParser.isValidIdCard(idCard)) {
                            int age = AgeParser.parseAge(idCard);
                            // The stored age can only be raised. A parsed 16 replaces a stored 15,
                            // but a parsed 15 leaves a stored 16 in place.
                            if (age > getRealNameAge()) {
                                RealNameCertification.saveAge(age);
                            }
                            RealNameCertification.saveGender(AgeParser.parseGender(idCard));
                        } else {
                            /* 如果未缓存的身份证号，则使用出生日期加以校验 */
                            String birthday = RealNameCertification.getBirthday();
                            // The birthday is parsed only when it is made entirely of digits.
                            if (!TextUtils.isEmpty(birthday) && NumberUtils.isNumber(birthday)) {
                                int age = AgeParser.parseAgeFromBirthday(birthday);
                                if (age > getRealNameAge()) {
                                    RealNameCertification.saveAge(age);
                                }
                            }
                        }
                    }

                    // Each pay band holds an age range, a per-payment cap (everyTime) and a
                    // monthly cap (everyMonth). The youngest band has both caps at zero.
                    String payConfig = "[{\"age\":\"0-7\",\"everyTime\":0,\"everyMonth\":0}," +
                            "{\"age\":\"8-15\",\"everyTime\":50,\"everyMonth\":200}," +
                            "{\"age\":\"16-17\",\"everyTime\":100,\"everyMonth\":400}]";
                    if (!TextUtils.isEmpty(payConfig)) {
                        parsePayConfig(payConfig);
                    }

                    // Time rules for minors: dayrange rules for fixed day spans plus a weekdays
                    // rule, all limited to the same one-hour evening window.
                    String timeTable = "[{\"type\":\"dayrange\",\"days\":\"20240501-20240505\",\"time\":\"20:00-21:00\"}," +
                            "{\"type\":\"dayrange\",\"days\":\"20240915-20240917\",\"time\":\"20:00-21:00\"}," +
                            "{\"type\":\"dayrange\",\"days\":\"20241001-20241007\",\"time\":\"20:00-21:00\"}," +
                            "{\"type\":\"weekdays\",\"days\":\"5,6,7\",\"time\":\"20:00-21:00\"}]";
                    if (!TextUtils.isEmpty(timeTable)) {
                        parseTimeRules(timeTable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Starts the age check timer and queues one limit check on the worker right away.
     */
    public static void start() {
        startCheckTimers();
        checkLimitOnline();
    }

    private static void startCheckTimers() {
        startAgeCheckTimer();
    }

    private static void startAgeCheckTimer() {
        // Cancelling first means repeated calls, such as from setPlayingGame, never leave two
        // schedules running.
        cancelAgeCheckTimer();
        if (ageCheckTimer == null) {
            ageCheckTimer = new Timer();
        }
        if (ageCheckTask == null) {
            ageCheckTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // The check is skipped during active play. setPlayingGame restarts this
                        // timer when play ends.
                        if (playingGame) {
                            LogUtils.d(TAG, "[playing game] ");
                            return;
                        }
                        if (AccountManager.isAccountSystemEnabled()) {
                            // Checks run only while the current activity is resumed, because
                            // isLimitedNow may schedule a dialog.
                            if (ActivityTracker.isCurrentActivityResumed()) {
                                isLimitedNow();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        /* 30秒定时调用，8秒延迟 */
        ageCheckTimer.schedule(ageCheckTask, 1000 * 8, 1000 * 30);
    }

    /**
     * Every 10 seconds, starting at once, measures the time since the previous tick. That time is
     * credited as play time only when an activity is resumed and the account system is enabled.
     */
    private static void startPlayTimer() {
        cancelPlayTimer();
        if (playTimer == null) {
            playTimer = new Timer();
        }
        if (playTask == null) {
            playTask = new TimerTask() {
                @Override
                public void run() {
                    currentTime = now();
                    // For example, ticks at 10,000 ms and 20,000 ms give a duration of 10,000 ms.
                    long duration = currentTime - lastTickTime;
                    lastTickTime = currentTime;
                    LogUtils.d(TAG, "[duration] " + duration);
                    boolean appForeground = ActivityTracker.hasResumedActivities();
                    LogUtils.d(TAG, "[appForeground] " + appForeground);
                    if (appForeground && AccountManager.isAccountSystemEnabled()) {
                        // Only gaps above zero and up to 20 seconds are counted. A tick delayed by
                        // sleep or a clock change, such as a 5-minute gap, adds nothing, and
                        // lastTickTime has already moved past it.
                        if (duration > 0 && duration <= 10 * 1000 * 2) {
                            String tag = DateUtils.getDateStringOfYearMonthDay(currentTime);
                            String idCard = RealNameCertification.getIdCard();
                            if (TextUtils.isEmpty(idCard)) {
                                idCard = "";
                            }
                            // The daily total is keyed by the day string plus the ID card, so each
                            // day and each certified identity add up separately. Without an ID
                            // card, the key ends with the day.
                            String key = "Indulgence_Play_Time_" + tag + idCard;
                            long total = ZeusCache.getInstance().getLong(key);
                            total = total + duration;
                            ZeusCache.getInstance().saveLong(key, total);
                            // Analytics receives whole seconds, so 10,500 ms is reported as 10.
                            AnalyticsManager.getInstance().addPlayDuration(duration / 1000);
                            long leftTime = 0;
                            // leftTime is the milliseconds left until the end of the last parsed
                            // time section, or 0 when that end has passed or was never set. For
                            // example, an end of 21:00 with now at 20:50 gives 600,000 ms.
                            if (sectionEndTime > currentTime) {
                                leftTime = sectionEndTime - currentTime;
                            }
                            LogUtils.d(TAG, "[onTick] " + (leftTime / 1000 / 60));
                            if (tickListener != null) {
                                tickListener.onTick(leftTime);
                            }
                        }
                    }
                }
            };
        }
        playTimer.schedule(playTask, 0, 1000 * 10);
    }

    /**
     * Timer.cancel drops pending runs. Nulling both fields lets the next start build fresh
     * objects, because a cancelled TimerTask cannot be scheduled again.
     */
    private static void cancelAgeCheckTimer() {
        if (ageCheckTimer != null) {
            ageCheckTimer.cancel();
            ageCheckTimer = null;
        }
        if (ageCheckTask != null) {
            ageCheckTask.cancel();
            ageCheckTask = null;
        }
    }

    private static void cancelPlayTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (playTask != null) {
            playTask.cancel();
            playTask = null;
        }
    }

    /**
     * Stops both timers. The lifecycle listener added by init stays registered.
     */
    public static void stop() {
        cancelPlayTimer();
        cancelAgeCheckTimer();
    }

    /**
     * 检查用户是否处于防沉迷限制
     */
    public static void checkLimitOnline() {
        // Runs isLimitedNow on the SDK worker and reports online certification only when it
        // returns true. That covers adults and users who skipped certification, as well as a
        // matched time rule.
        ZeusSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isLimitedNow()) {
                    RealNameCertification.reportCertification(CertificationMode.ONLINE);
                }
            }
        });
    }

    /**
     * 根据实名认证年龄获取年龄组
     *
     * @return 年龄组：0-未实名认证，1-18岁及以上或年龄未知，3-8岁以下，4-16岁以下，5-18岁以下
     */
    private static int getAgeGroup() {
        // An uncertified user is group 0 whatever age is stored, and a certified user with a
        // negative age is group 1. Examples: age 7 gives 3, age 15 gives 4, age 17 gives 5 and age
        // 18 gives 1.
        if (isRealNameCertified()) {
            int age = getRealNameAge();
            if (age < 0) {
                /* 不做限制 */
                return 1;
            }

            /* 小于18岁处于防沉迷限制中 */
            if (age < 8) {
                return 3;
            } else if (age < 16) {
                return 4;
            } else if (age < 18) {
                return 5;
            } else {
                return 1;
            }
        } else {
            /* 未实名 */
            return 0;
        }
    }

    /**
     * All rule and tick timing reads this clock. Only init uses System.currentTimeMillis.
     */
    private static long now() {
        return DateUtils.getCurrentTimeMillis();
    }

    /**
     * @return <0不限制，0禁止付费，>0月限制
     */
    public static float getMonthlyPayLimit() {
        /* 0-未实名认证 3-8岁以下 */
        int ageGroup = getAgeGroup();
        // Returns -1 for group 1 and 0 for groups 0 and 3. Groups 4 and 5 look up the first valid
        // band that contains the age.
        if (ageGroup == 1) {
            /* 不做限制 */
            return -1;
        } else if (ageGroup == 0 || ageGroup == 3) {
            /* 禁止充值 */
            return 0;
        }
        int age = getRealNameAge();
        if (age <= 0) {
            return 0;
        }

        IndulgencePayConfig config = null;
        if (payConfigList != null) {
            for (Object o : payConfigList) {
                IndulgencePayConfig temp = (IndulgencePayConfig) o;
                int startAge = temp.getStartAge();
                int endAge = temp.getEndAge();
                // Bands with a negative start, a non-positive end or an end below the start are
                // ignored.
                if (startAge < 0 || endAge <= 0 || endAge < startAge) {
                    continue;
                }
                if (age >= startAge && age <= endAge) {
                    config = temp;
                    break;
                }
            }
        }
        // For example, age 12 matches the 8-15 band with everyMonth 200 and returns 200. No
        // matching band, or a zero cap, returns 0, which means paying is forbidden.
        if (config != null) {
            int everyMonth = config.getEveryMonth();
            if (everyMonth > 0) {
                return everyMonth;
            }
        }
        return 0;
    }

    /**
     * @return <0不限制，0禁止付费，>0单次限制
     */
    public static float getSinglePayLimit() {
        /* 0-未实名认证 3-8岁以下 */
        int ageGroup = getAgeGroup();
        if (ageGroup == 1) {
            /* 不做限制 */
            return -1;
        } else if (ageGroup == 0 || ageGroup == 3) {
            /* 禁止充值 */
            return 0;
        }
        int age = getRealNameAge();
        if (age <= 0) {
            return 0;
        }

        IndulgencePayConfig config = null;
        if (payConfigList != null) {
            for (Object o : payConfigList) {
                IndulgencePayConfig temp = (IndulgencePayConfig) o;
                int startAge = temp.getStartAge();
                int endAge = temp.getEndAge();
                if (startAge < 0 || endAge <= 0 || endAge < startAge) {
                    continue;
                }
                if (age >= startAge && age <= endAge) {
                    config = temp;
                    break;
                }
            }
        }
        if (config != null) {
            int everyTime = config.getEveryTime();
            if (everyTime > 0) {
                // For example, age 12 with 180 already paid this month leaves a quota of 200 - 180
                // = 20. That is below everyTime 50, so 20 is returned.
                float remainingQuota = getRemainingPayQuota();
                /* 每次单次充值额度不能超过每月剩余充值额度*/
                if (everyTime > remainingQuota) {
                    return remainingQuota;
                }
                return everyTime;
            }
        }
        return 0;
    }

    /**
     * @return 毫秒
     */
    public static long getDailyPlayLimit() {
        // Only group 1 is unrestricted. Every other group, uncertified users included, gets the
        // same daily limit in milliseconds.
        int ageGroup = getAgeGroup();
        if (ageGroup == 1) {
            /* 不做限制 */
            return -1;
        }
        /* 游戏时长为1小时 */
        return 1000 * 60 * 60;
    }

    public static float getMonthPaidAmount() {
        // Reads the monthly total written by recordPayAmount under the same key.
        float amount = ZeusCache.getInstance().getFloat(getMonthPayKey());
        LogUtils.d(TAG, "[PayAmountOfMonth] " + amount);
        return amount;
    }

    private static String getMonthPayKey() {
        // The month tag comes from the shared currentTime field, not a fresh clock read; that
        // field was last set by init, a play tick or a rule check. The ID card suffix keeps totals
        // separate for each identity.
        String tag = DateUtils.getDateStringOfYearMonth(currentTime);
        String idCard = RealNameCertification.getIdCard();
        if (TextUtils.isEmpty(idCard)) {
            idCard = "";
        }
        return "Indulgence_Pay_Amount_" + tag + idCard;
    }

    public static float getRemainingPayQuota() {
        float paid = getMonthPaidAmount();
        float limit = getMonthlyPayLimit();
        // Examples: a limit of 200 with 150 paid leaves 50, and with 230 paid leaves 0. A limit of
        // -1 or 0 is passed through unchanged, so callers still see unrestricted or forbidden.
        return limit > 0 ? (limit > paid ? limit - paid : 0) : limit;
    }

    public static void init() {
        // Both clocks start here, so the first play tick measures from this moment.
        currentTime = lastTickTime = System.currentTimeMillis();

        /* 开关 */
        String isOpenIndulgence = ZeusCache.getInstance().getString("indulgence_open_switch");
        // The stored switch is used only when a value was saved; otherwise the default of enabled
        // stays. The minimum age below follows the same rule.
        if (!TextUtils.isEmpty(isOpenIndulgence)) {
            indulgenceEnabled = ZeusCache.getInstance().getBoolean("indulgence_open_switch");
        }
        /* 未成年人限制年龄 */
        String miniAgeLimitValue = ZeusCache.getInstance().getString("indulgence_mini_age_limit");
        if (!TextUtils.isEmpty(miniAgeLimitValue)) {
            miniAgeLimit = ZeusCache.getInstance().getInt("indulgence_mini_age_limit");
        }

        loadConfig();
        // Play timing starts at init, while the age check waits for start.
        startPlayTimer();

        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onPause() {
                activityResumed = false;
            }

            @Override
            public void onResume() {
                activityResumed = true;
                /* 延迟1000ms，游戏Activity恢复后重新展示未显示的弹窗 */
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // dialogShowing is cleared before the call because showDialog ignores
                        // requests while it is set.
                        if (dialogShowing && AppUtils.isGameActivity() && activityResumed && pendingDialogInfo != null) {
                            dialogShowing = false;
                            showDialog(pendingDialogInfo);
                        }
                    }
                }, 1000);
            }
        });
    }

    /**
     * 设置是否开启防沉迷限制
     */
    public static void setEnabled(boolean enabled) {
        LogUtils.d(TAG, "[openIndulgenceLimit] " + enabled);
        // Enabling is ignored, and not stored, unless the real-name service is supported.
        // Disabling always takes effect and is persisted.
        if (enabled) {
            if (UserServiceManager.getInstance().isSupportRealNameCertification()) {
                indulgenceEnabled = true;
                ZeusCache.getInstance().saveBoolean("indulgence_open_switch", true);
            }
        } else {
            indulgenceEnabled = false;
            ZeusCache.getInstance().saveBoolean("indulgence_open_switch", false);
        }
    }

    /**
     * 解析时间段规则，未成年的时间
     *
     * @param jsonStr 时间段规则json数组
     */
    private static void parseTimeRules(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                // The list is replaced only for a non-empty array, so an empty array keeps the
                // previous rules.
                if (array.length() > 0) {
                    timeRuleList = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        if (object != null) {
                            String type = (object.has("type") ? object.getString("type") : null);
                            String days = (object.has("days") ? object.getString("days") : null);
                            String time = (object.has("time") ? object.getString("time") : null);
                            // An entry needs a type and days. A missing time makes the rule cover
                            // whole days.
                            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(days)) {
                                IndulgenceTimeConfig config = new IndulgenceTimeConfig();
                                config.setType(type);
                                config.setDays(days);
                                config.setTime(time);
                                timeRuleList.add(config);
                            }
                        }
                    }
                    // Stored holiday spans, separated by commas, are appended as dayrange rules
                    // with the fixed evening window. Items without a dash are skipped, and
                    // holidays are added only when the JSON array itself is non-empty.
                    String holidayDate = ZeusStorageManager.getInstance().getString("holiday_date");
                    if (!TextUtils.isEmpty(holidayDate)) {
                        String[] holidayArray = holidayDate.trim().split(",");
                        if (holidayArray.length > 0) {
                            for (int i = 0; i < holidayArray.length; i++) {
                                String item = holidayArray[i];
                                if (!TextUtils.isEmpty(item) && item.contains("-")) {
                                    IndulgenceTimeConfig config = new IndulgenceTimeConfig();
                                    config.setType("dayrange");
                                    config.setDays(item.trim());
                                    config.setTime("20:00-21:00");
                                    timeRuleList.add(config);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a payment notice on the main thread one second later. A null content leaves the
     * content unset.
     */
    public static void showPayNotice(final String content) {
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IndulgenceInfo info = new IndulgenceInfo();
                boolean isCertification = isRealNameCertified();
                boolean serviceEnabled = UserServiceManager.getInstance().isSupportRealNameCertification();
                info.setShowCertification(!isCertification && serviceEnabled);
                info.setShowUpdateInfo(false);
                info.setExitGame(false);
                info.setNoticeUrl("https://cdn.publisher.example/publishers/docs/zeus_indulgence_notice.html");
                info.setNoticeUrl2("https://cdn.publisher.example/publishers/docs/zeus_indulgence_notice2.html");
                if (content != null) {
                    info.setContent(content);
                }
                showDialog(info);
            }
        }, 1000);
    }


    /**
     * 显示时间段限制提示弹窗
     *
     * @param showCertification 是否已实名认证（未成年人）
     * @param showCountDown 是否显示倒计时
     * @param isMiniAgeMode 是否为最低年龄限制提示
     */
    private static void showTimeDialog(boolean showCertification, boolean showCountDown, boolean isMiniAgeMode) {
        // showCertification comes from isLimitedNow, where it is true for minors. True selects the
        // minor text, either the mini-age text or the time-section text; false selects the text
        // for uncertified users.
        boolean certified = isRealNameCertified();
        boolean serviceEnabled = UserServiceManager.getInstance().isSupportRealNameCertification();
        boolean showCertificationEntra = !certified && serviceEnabled;
        IndulgenceInfo info = new IndulgenceInfo();
        info.setShowCertification(showCertificationEntra);
        info.setShowUpdateInfo(false);
        // The exit flag follows cancelable, which this class never reassigns.
        info.setExitGame(cancelable);
        info.setNoticeUrl("https://cdn.publisher.example/publishers/docs/zeus_indulgence_notice.html");
        info.setNoticeUrl2("https://cdn.publisher.example/publishers/docs/zeus_indulgence_notice2.html");

        Context context = ZeusSDK.getInstance().getContext();
        if (context != null) {
            if (showCertification) {
                if (isMiniAgeMode) {
                    int age = miniAgeLimit;
                    info.setContent(String.format(context.getResources().getString(context.getResources()
                            .getIdentifier("zeus_indulgence_mini_age_limit",
                                    "string", context.getPackageName())), age, age));
                } else {
                    info.setContent(context.getResources().getString(context.getResources()
                            .getIdentifier("zeus_indulgence_time_section_content_certification",
                                    "string", context.getPackageName())));
                    if (showCountDown) {
                        // A countdown dialog for a matched section is not an exit dialog: it shows
                        // the minutes left and clears the exit flag set above.
                        info.setTitle("未成年人防沉迷提示");
                        info.setExitGame(false);
                        String countDown = context.getResources().getString(context.getResources()
                                .getIdentifier("zeus_indulgence_remainder_time_tips",
                                        "string", context.getPackageName()));
                        // For example, a section ending at 21:00 with currentTime at 20:35 gives
                        // 25 minutes. Integer division truncates, so 25.9 minutes also shows 25,
                        // and a past end is clamped to 0.
                        long remainedMinutes = (sectionEndTime - currentTime) / 1000 / 60;
                        remainedMinutes = remainedMinutes < 0 ? 0 : remainedMinutes;
                        info.setTips2(String.format(countDown, remainedMinutes));
                    }
                }
            } else {
                info.setContent(context.getResources().getString(context.getResources()
                        .getIdentifier("zeus_indulgence_time_section_content_not_certification",
                                "string", context.getPackageName())));
                if (showCertificationEntra) {
                    info.setTips2(context.getResources().getString(context.getResources()
                            .getIdentifier("zeus_indulgence_real_name_tips",
                                    "string", context.getPackageName()))
                    );
                }
            }
        }
        showDialog(info);
    }

    /**
     * 设置裸退出年龄限制
     *
     * @param limitAge 年龄数值，18表示18周岁以下的用户都在未成年限制时间段内
     */
    public static void setMiniAgeLimit(int limitAge) {
        LogUtils.d(TAG, "[setIndulgenceLMiniAgeLimit] " + limitAge);
        // Values outside 1 to 18 are ignored and not stored.
        if (limitAge > 0 && limitAge <= 18) {
            miniAgeLimit = limitAge;
            ZeusCache.getInstance().saveInt("indulgence_mini_age_limit", miniAgeLimit);
        }
    }

    /**
     * 判断当前时间是否在限制时间段内
     *
     * @param date 日期，格式YYYYMMDD
     * @param timeSection 时间限制时段：00:00-23:59
     * @param currentTime 当前时间毫秒
     * @return true-在限制时间段内
     */
    private static boolean isInTimeSection(int date, String timeSection, long currentTime) {
        // Only "HH:mm-HH:mm" with numeric parts is accepted. Anything else returns false without
        // touching sectionEndTime.
        if (timeSection.contains("-")) {
            String[] timeArray = timeSection.split("-");
            if (timeArray.length == 2 && timeArray[0].contains(":") && timeArray[1].contains(":")) {
                String[] startTimeArray = timeArray[0].split(":");
                String[] endTimeArray = timeArray[1].split(":");
                if (startTimeArray.length == 2 && endTimeArray.length == 2) {
                    if (NumberUtils.isNumber(startTimeArray[0]) && NumberUtils.isNumber(startTimeArray[1]) &&
                            NumberUtils.isNumber(endTimeArray[0]) && NumberUtils.isNumber(endTimeArray[1])) {
                        String startTime = date + " " + timeArray[0];
                        String endTime = date + " " + timeArray[1];
                        LogUtils.d(TAG, "[startTime] " + startTime);
                        LogUtils.d(TAG, "[endTime] " + endTime);
                        try {
                            // A new formatter is built on each call, because SimpleDateFormat is
                            // not thread-safe and this runs from both the timer and the worker. It
                            // parses in the default time zone.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm");
                            long startTs = sdf.parse(startTime).getTime();
                            long endTs = sdf.parse(endTime).getTime();
                            // sectionEndTime is updated for every well-formed section tested, even
                            // one that does not contain now. After a miss, it holds the end of the
                            // last rule tried.
                            sectionEndTime = endTs;
                            // Both bounds are inclusive, so with "20:00-21:00" both 20:00 and
                            // 21:00 count as inside.
                            if (currentTime >= startTs && currentTime <= endTs) {
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 解析付费限制配置，包括单次限制和每月限制
     */
    private static void parsePayConfig(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                if (array.length() > 0) {
                    // The list is replaced only for a non-empty array.
                    payConfigList = new ArrayList();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // getString and getInt throw JSONException when a key is missing. That
                        // ends parsing but keeps the bands already added.
                        String age = object.getString("age");
                        if (!TextUtils.isEmpty(age) && age.contains("-")) {
                            int everyTime = object.getInt("everyTime");
                            int everyMonth = object.getInt("everyMonth");
                            IndulgencePayConfig config = new IndulgencePayConfig();
                            config.setEveryTime(everyTime);
                            config.setEveryMonth(everyMonth);
                            String[] puspArray = age.split("-");
                            // "8-15" splits into a start of 8 and an end of 15. A non-numeric side
                            // leaves that bound unset on the config.
                            if (puspArray.length >= 2) {
                                if (NumberUtils.isNumber(puspArray[0])) {
                                    config.setStartAge(Integer.parseInt(puspArray[0]));
                                }
                                if (NumberUtils.isNumber(puspArray[1])) {
                                    config.setEndAge(Integer.parseInt(puspArray[1]));
                                }
                                payConfigList.add(config);
                            }
                        }
                    }
                    LogUtils.d(TAG, "[age pay config list] " + payConfigList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用win预估的充值金额与玩家月充值额度、单笔充值限制额度统一校验，如果不符合要求则提示玩家无法进行充值
     *
     * @param winPayAmount amount 预估充值金额
     * @return true-可以充值
     */
    public static boolean checkPayAllowed(float winPayAmount) {
        // When the service does not support openIndulgence, there is no pay restriction.
        boolean serviceEnabled = UserServiceManager.getInstance().isSupportMethod("openIndulgence");
        if (!serviceEnabled) {
            /* 防沉迷开关未开启 ，免限制，玩家可以充值 */
            return true;
        }
        boolean payLimitSwitch = ZeusStorageManager.getInstance().getBoolean("indulgence_pay_switch");
        // The check is skipped when the pay switch is off and either indulgence is disabled or
        // isYunbu() is true. A set pay switch forces the check.
        if (!payLimitSwitch && (!indulgenceEnabled || ZeusSDK.getInstance().isYunbu())) {
            /* 游戏未设置防沉迷开关，免限制，玩家可以充值 */
            return true;
        }
        int ageGroup = getAgeGroup();
        if (ageGroup == 1) {
            /* 成年用户可以充直接充值付费 */
            return true;
        }

        // Only group 0 reaches this block, because group 1 has returned and groups 3 to 5 bypass
        // it.
        if (ageGroup != 3 && ageGroup != 4 && ageGroup != 5) {
            /* 未实名认证限制 */
            boolean check = ZeusStorageManager.getInstance().getBoolean("real_name_certification_skip");
            if (check) {
                /* 跳过实名认证，则放行 */
                return true;
            } else {
                // The notice is shown asynchronously, while false is returned at once.
                showNoticeDialog();
                return false;
            }
        }

        Context context = ZeusSDK.getInstance().getContext();
        // content is a format string that is filled below with the age threshold and a reason.
        String content = context.getResources().getString(context.getResources()
                .getIdentifier("zeus_indulgence_pay_content_juveniles",
                        "string", context.getPackageName()));
        float singlePayLimit = getSinglePayLimit();
        float monthlyPayLimit = getMonthlyPayLimit();
        float monthPaidAmount = getMonthPaidAmount();
        /* 限制额度大于等于0，才做限制判断 */
        if ((ageGroup == 4 || ageGroup == 5) && singlePayLimit >= 0 && monthlyPayLimit >= 0) {
            // For example, age 16 (band 16-17, caps 100 and 400) with 350 already paid gives a
            // single limit of min(100, 50) = 50. A payment of 80 is refused here, while 40 passes
            // both checks because 40 + 350 is at most 400.
            if (winPayAmount > singlePayLimit) {
                if (ageGroup == 4) {
                    content = String.format(content, "16",
                            "单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币，您当前无法进行付费操作");
                } else { /* ageLevel == 5 */
                    content = String.format(content, "18",
                            "单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币，您当前无法进行付费操作");
                }
                showPayNotice(content);
                return false;
            } else if (winPayAmount + monthPaidAmount > monthlyPayLimit) {
                if (ageGroup == 4) {
                    content = String.format(content, "16",
                            "单次充值金额不得超过50元人民币，每月充值金额累计不得超过200元人民币，您当前无法进行付费操作");
                } else { /* ageLevel == 5 */
                    content = String.format(content, "18",
                            "单次充值金额不得超过100元人民币，每月充值金额累计不得超过400元人民币，您当前无法进行付费操作");
                }
                showPayNotice(content);
                return false;
            }
        } else {
            /* 3，小于8岁，禁止付费 */
            content = String.format(content, "8", "您当前不允许进行付费操作");
            showPayNotice(content);
            return false;
        }
        return true;
    }

    private static void scheduleTimeDialog(final boolean certified, final boolean showCountDown, final boolean isMiniAgeMode) {
        // The switches are read now, on the caller's thread. The activity checks run one second
        // later on the main thread, so the dialog is dropped if the app has left the foreground in
        // between.
        boolean serviceEnabled = UserServiceManager.getInstance().isSupportMethod("openIndulgence");
        boolean timeLimitSwitch = ZeusStorageManager.getInstance().getBoolean("indulgence_time_switch");
        // A set time switch forces the dialog. Otherwise it needs indulgence enabled and isYunbu()
        // false, and the service must support openIndulgence in every case.
        final boolean enabled = serviceEnabled && (timeLimitSwitch || (indulgenceEnabled && !ZeusSDK.getInstance().isYunbu()));
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (enabled && ActivityTracker.isCurrentActivityResumed() && ActivityTracker.hasResumedActivities()) {
                    AnalyticsManager.getInstance().onSdkEvent("indulgence_limit");
                    showTimeDialog(certified, showCountDown, isMiniAgeMode);
                }
            }
        }, 1000);
    }

    public static void setPlayingGame(boolean isPlaying) {
        // Only the change from playing to not playing restarts the age check, which also restarts
        // its 8-second delay.
        if (playingGame && !isPlaying) {
            startAgeCheckTimer();
        }
        playingGame = isPlaying;
    }

    public static void recordPayAmount(float amount) {
        // Non-positive amounts are ignored. For example, paying 30 and then 20 in the same month
        // stores 50, and a stored value of 0 or less is simply replaced by the amount.
        if (amount > 0) {
            String key = getMonthPayKey();
            float preAmount = ZeusCache.getInstance().getFloat(key);
            float total = amount;
            if (preAmount > 0) {
                total = preAmount + amount;
            }
            ZeusCache.getInstance().saveFloat(key, total);
        }
    }

    /**
     * Called on the play timer's thread on every counted tick, with the milliseconds left in the
     * current time section.
     */
    public interface TickListener {
        void onTick(long leftTime);
    }

    /**
     * Passed to RealNameCertification.certify by the indulgence dialog. exitOnFail comes from the
     * dialog info's exit-game flag.
     */
    private static class RealNameCallback implements OnRealNameCertificationListener {

        private boolean exitOnFail;

        RealNameCallback(boolean exitOnFail) {
            this.exitOnFail = exitOnFail;
        }

        @Override
        public void onCertificationFailed(int timeout) {
            // On failure with exitOnFail, the dialog activity opens with type 107 half a second
            // later, using NEW_TASK since the SDK context is started from outside an activity
            // stack. Otherwise the limit is checked again.
            dialogShowing = false;

            LogUtils.d(TAG, "[onCertificationFailed] ");
            if (exitOnFail) {
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = ZeusSDK.getInstance().getContext();
                        if (context != null) {
                            Intent i = new Intent();
                            i.setClass(context, ZeusDialogActivity.class);
                            i.putExtra("DIALOG_TYPE", 107);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    }
                }, 500);
            } else {
                checkLimitOnline();
            }
        }

        /**
         * @param age 年龄
         */
        @Override
        public void onCertificationSuccess(int age) {
            // Marks the user certified and stores a non-negative age before re-running the online
            // check, so getAgeGroup sees the new values.
            dialogShowing = false;

            LogUtils.d(TAG, "[onCertificationSuccess] " + age);
            RealNameCertification.saveCertified(true);
            /* 保存年龄 */
            if (age >= 0) {
                RealNameCertification.saveAge(age);
            }
            checkLimitOnline();
        }
    }

    /**
     * Notified when an indulgence or exit dialog is closed by any of its buttons.
     */
    public interface EndListener {
        void OnIndulgenceEnd();
    }

    public static void showDialog(IndulgenceInfo data) {
        // The info is stored before the dialogShowing check, so a request made while another
        // dialog is up still becomes the one onResume shows again.
        pendingDialogInfo = data;
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = ZeusSDK.getInstance().getContext();
                if (context != null && !dialogShowing) {
                    Intent i = new Intent();
                    i.setClass(context, ZeusDialogActivity.class);
                    i.putExtra("DIALOG_TYPE", 103);
                    i.putExtra("INDULGENCE_INFO", data);
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(i);
                }
            }
        });
    }

    public static void startIndulgenceDialog(Activity context, IndulgenceInfo data, EndListener listener) {
        // Each of the three buttons clears dialogShowing and notifies the listener. Confirm and
        // update-info then start certification, differing only in the second argument passed to
        // certify.
        new IndulgenceDialog(context, data)
                .setListener(new IndulgenceDialog.Listener() {
                    @Override
                    public void onConfirm() {
                        dialogShowing = false;
                        if (listener != null) {
                            listener.OnIndulgenceEnd();
                        }
                        RealNameCertification.certify(new RealNameCallback(data != null && data.isExitGame()),
                                false);
                    }

                    @Override
                    public void onUpdateInfo() {
                        dialogShowing = false;
                        if (listener != null) {
                            listener.OnIndulgenceEnd();
                        }
                        RealNameCertification.certify(new RealNameCallback(data != null && data.isExitGame()),
                                true);
                    }

                    @Override
                    public void cancel() {
                        dialogShowing = false;
                        if (listener != null) {
                            listener.OnIndulgenceEnd();
                        }
                        // Cancel exits the app half a second later, but only when the info asks to
                        // exit the game.
                        if (data != null && data.isExitGame()) {
                            ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.exitApp();
                                }
                            }, 500);
                        }
                    }
                })
                .show();
        // Set after show, so a resumed activity will not re-launch the dialog while this one is
        // open.
        dialogShowing = true;
    }

    /**
     * Unlike startIndulgenceDialog, this leaves dialogShowing alone. Exit notifies the listener
     * and quits the app half a second later.
     */
    public static void showExitDialog(Activity context, EndListener listener) {
        new IndulgenceExitDialog(context, new IndulgenceExitDialog.ExitListener() {
            @Override
            public void exit() {
                if (listener != null) {
                    listener.OnIndulgenceEnd();
                }
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.exitApp();
                    }
                }, 500);

            }
        }).show();
    }

    public static void setTickListener(TickListener listener) {
        // Only one listener is held, so a new call replaces the old one and null stops
        // notifications.
        tickListener = listener;
    }
}
