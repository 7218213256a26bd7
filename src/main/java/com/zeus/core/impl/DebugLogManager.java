/*
 * Two insertion-ordered maps hold the latest CheckItem per log type and per analytics channel, and
 * each log call overwrites the earlier entry for its key. The query methods either read those
 * maps, falling back to UNKNOWN, or build a fresh item from live state such as
 * ZeusPlatform.isInit, the privacy flag or the lifecycle flags. destroy empties both maps;
 * afterwards the logged checks read UNKNOWN again and the analytics list is empty.
 */
package com.zeus.core.impl;

import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.debug.CheckItem;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the last check result that SDK parts log (application, pay platform, analytics channels)
 * and answers the checks of the debug panel (DebugToolDialog).
 */
public abstract class DebugLogManager {
    private static final String TAG = "com.zeus.core.impl.DebugLogManager";

    /**
     * A LinkedHashMap keeps first-insert order, and a repeated put replaces the value without
     * moving the key.
     */
    private static final Map<LogType, CheckItem> logs = new LinkedHashMap<>();
    private static final Map<AnalyticsChannel, CheckItem> analyticsLogs = new LinkedHashMap<>();

    /**
     * The put replaces any earlier result for the same type; detail is stored as given, null
     * included.
     */
    public static void log(LogType type, LogResult result, String detail) {
        LogUtils.d(TAG, "[check log] " + type + "," + result + "," + detail);
        // Only ZEUS_APPLICATION gets its own check type; every other LogType is filed as
        // PAY_PLAT_INIT.
        CheckItem.CheckType checkType = type == LogType.ZEUS_APPLICATION ? CheckItem.CheckType.ZEUS_APPLICATION
                : CheckItem.CheckType.PAY_PLAT_INIT;
        synchronized (logs) {
            logs.put(type, newItem(checkType, result, detail));
        }
    }

    /**
     * Channels without a row of their own in the debug panel are logged only.
     */
    public static void log(AnalyticsChannel channel, LogResult result, String detail) {
        LogUtils.d(TAG, "[analytics check log] " + channel + "," + result + "," + detail);
        if (channel == null) {
            return;
        }
        CheckItem.CheckType checkType;
        try {
            // The check type name is the channel name plus _ANALYTICS, so a channel named ABC
            // looks up ABC_ANALYTICS. valueOf throws when no such constant exists.
            checkType = CheckItem.CheckType.valueOf(channel.name() + "_ANALYTICS");
        } catch (IllegalArgumentException e) {
            return;
        }
        synchronized (analyticsLogs) {
            analyticsLogs.put(channel, newItem(checkType, result, detail));
        }
    }

    private static CheckItem newItem(CheckItem.CheckType type, LogResult result, String detail) {
        // LogResult maps to CheckResult by constant name, so each LogResult name must also exist
        // in CheckResult or valueOf throws. A null result leaves the item's result null.
        CheckItem item = new CheckItem(type, result == null ? null : CheckItem.CheckResult.valueOf(result.name()));
        item.detail = detail;
        return item;
    }

    /**
     * The logged entry, or an UNKNOWN item when nothing was logged.
     */
    private static CheckItem logged(LogType type, CheckItem.CheckType checkType) {
        synchronized (logs) {
            CheckItem item = logs.get(type);
            // The UNKNOWN fallback is new on each call and never stored, so the map still shows
            // nothing logged.
            return item != null ? item : new CheckItem(checkType, CheckItem.CheckResult.UNKNOWN);
        }
    }

    /**
     * Used for live checks: true maps to OK and false to ERROR.
     */
    private static CheckItem state(CheckItem.CheckType type, boolean ok) {
        return new CheckItem(type, ok ? CheckItem.CheckResult.OK : CheckItem.CheckResult.ERROR);
    }

    public static CheckItem application() {
        return logged(LogType.ZEUS_APPLICATION, CheckItem.CheckType.ZEUS_APPLICATION);
    }

    public static CheckItem sdkInit() {
        return state(CheckItem.CheckType.ZEUS_INIT, ZeusPlatform.getInstance().isInit());
    }

    public static CheckItem isAgreePrivacyPolicy() {
        return state(CheckItem.CheckType.PRIVACY_POLICY, ZeusSDK.getInstance().isAgreePrivacyPolicy());
    }

    /**
     * OK once the game forwarded its activity's onCreate and onResume.
     */
    public static CheckItem activityLifecycle() {
        return state(CheckItem.CheckType.ACTIVITY_LIFECYCLE, ActivityLifecycleManager.getInstance().isLifecycleForwarded());
    }

    /**
     * The exit runs at the end of the game, so the panel cannot see it: always UNKNOWN.
     */
    public static CheckItem exitGame() {
        return new CheckItem(CheckItem.CheckType.EXIT_GAME, CheckItem.CheckResult.UNKNOWN);
    }

    public static CheckItem payPlatInit() {
        return logged(LogType.PAY_PLAT, CheckItem.CheckType.PAY_PLAT_INIT);
    }

    /**
     * Nothing reports the game's lost-order query, so it stays UNKNOWN.
     */
    public static CheckItem queryPayOrderInfo() {
        return new CheckItem(CheckItem.CheckType.QUERY_PAY_ORDER_INFO, CheckItem.CheckResult.UNKNOWN);
    }

    public static CheckItem isRealNameCertification() {
        // An uncertified user reads as UNKNOWN, not ERROR.
        return new CheckItem(CheckItem.CheckType.REAL_NAME,
                RealNameCertification.isRealNameCertified() ? CheckItem.CheckResult.OK : CheckItem.CheckResult.UNKNOWN);
    }

    public static List<CheckItem> getAnalyticsCheckResult() {
        synchronized (analyticsLogs) {
            // Returns a copy of the values in the order channels were first logged, so callers can
            // iterate while log keeps writing.
            return new ArrayList<>(analyticsLogs.values());
        }
    }

    /**
     * Each map is cleared under its own lock, the same lock its writers use.
     */
    public static void destroy() {
        synchronized (logs) {
            logs.clear();
        }
        synchronized (analyticsLogs) {
            analyticsLogs.clear();
        }
    }
}
