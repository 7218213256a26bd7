/*
 * Reports ad-show milestones to the analytics services passed in, acting only on services whose
 * channel is one of four listed channels. reportAdShow sends event_13 on every video show, and
 * sends a one-time event_10 once counters reach thresholds set by a four-part config string. The
 * config string, the counters and an upload flag live in ZeusCache, so progress carries across
 * calls and event_10 stops once it has been sent. reportLaunchEvents sends event_11 on the first
 * launch and event_12 on every launch.
 */
package com.zeus.core.impl.analytics;

import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.AnalyticsChannel;
import com.zeus.analytics.impl.ifc.IAnalyticsService;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.log.api.LogUtils;

import java.util.List;

public abstract class AdAnalyticsHelper {

    private static final String LOG_TAG = "com.zeus.core.impl.analytics.AdAnalyticsHelper";

    public static void reportAdShow(AdEvent event, boolean callShow, int showAdNum, List analyticsServices) {
        if (event == null || TextUtils.isEmpty(event.getAdType()) || TextUtils.isEmpty(event.getAdEvent())) {
            return;
        }
        // Only the exact type "video" and any type containing "interstitial" go on, and only for
        // the "show_ad" event name, compared ignoring case.
        if (!event.getAdType().equals("video") && !event.getAdType().contains("interstitial")) {
            return;
        }

        if (!"show_ad".equalsIgnoreCase(event.getAdEvent())) {
            return;
        }

        // This runs on every video show, before the upload flag is checked, so it keeps firing
        // after event_10 has been sent. Every list element must be an IAnalyticsService or the
        // cast throws ClassCastException.
        if (event.getAdType().equals("video") && analyticsServices != null && !analyticsServices.isEmpty()) {
            for (Object analyticsService : analyticsServices) {
                AnalyticsChannel channel = ((IAnalyticsService) analyticsService).getAnalyticsChannel();
                if (channel == AnalyticsChannel.REYUN || channel == AnalyticsChannel.GRAVITYENGINE
                        || channel == AnalyticsChannel.CSJACTION || channel == AnalyticsChannel.ALIYUN) {
                    ((IAnalyticsService) analyticsService).customEvent("event_13");
                }
            }
        }

        boolean uploaded = ZeusCache.getInstance().getBoolean("ExtraAdsAnalytics_upload");
        if (uploaded) {
            return;
        }

        // The case string comes from the cache first, then from storage key event_10. It falls
        // back to the default when missing or shorter than four underscore-separated parts, and
        // the chosen value is cached for later calls.
        String analytics_case = ZeusCache.getInstance().getString("ExtraAdsAnalytics_analytics_case");
        if (TextUtils.isEmpty(analytics_case)) {
            analytics_case = ZeusStorageManager.getInstance().getString("event_10");
            if (TextUtils.isEmpty(analytics_case) || analytics_case.split("_").length < 4) {
                analytics_case = "c_20_3_100";
            }
            ZeusCache.getInstance().saveString("ExtraAdsAnalytics_analytics_case", analytics_case);
        }
        LogUtils.d(LOG_TAG, "[analytics_case] " + analytics_case);
        // The parts are case type, total show limit, required above-threshold count and eCPM
        // threshold. With "c_20_3_100" these are "c", 20, 3 and 100. Integer.parseInt throws
        // NumberFormatException if a numeric part is not an integer.
        String[] values = analytics_case.split("_");
        String caseType = values[0];
        String totalLimitValue = values[1];
        String ecpmCountValue = values[2];
        String ecpmThresValue = values[3];
        int total_show = 0;
        int ecpm_total_show = 0;

        float ecpm = event.getEcpm();
        String adType = event.getAdType();
        // Types a to c count only video shows and d to f only interstitial shows; a show of the
        // other kind, or an unknown type, leaves both locals at 0.
        if (caseType.equals("a") || caseType.equals("b") || caseType.equals("c")) {
            if (adType.equals("video")) {
                total_show = ZeusCache.getInstance().getInt("ExtraAdsAnalytics_total_show");
                total_show += 1;
                ZeusCache.getInstance().saveInt("ExtraAdsAnalytics_total_show", total_show);
                int ecpmValue = Integer.parseInt(ecpmThresValue);
                if (ecpm >= ecpmValue) {
                    ecpm_total_show = ZeusCache.getInstance().getInt("ExtraAdsAnalytics_ecpm_total_show");
                    ecpm_total_show += 1;
                    ZeusCache.getInstance().saveInt("ExtraAdsAnalytics_ecpm_total_show", ecpm_total_show);
                }
            }
        } else if (caseType.equals("d") || caseType.equals("e") || caseType.equals("f")) {
            if (adType.contains("interstitial")) {
                total_show = ZeusCache.getInstance().getInt("ExtraAdsAnalytics_total_show");
                total_show += 1;
                ZeusCache.getInstance().saveInt("ExtraAdsAnalytics_total_show", total_show);
                int ecpmValue = Integer.parseInt(ecpmThresValue);
                if (ecpm >= ecpmValue) {
                    ecpm_total_show = ZeusCache.getInstance().getInt("ExtraAdsAnalytics_ecpm_total_show");
                    ecpm_total_show += 1;
                    ZeusCache.getInstance().saveInt("ExtraAdsAnalytics_ecpm_total_show", ecpm_total_show);
                }
            }
        }

        LogUtils.d(LOG_TAG, "[total_show] " + total_show);
        LogUtils.d(LOG_TAG, "[ecpm_total_show] " + ecpm_total_show);

        // Both locals are non-zero only when this very show was counted and met the threshold. A
        // show below the threshold never triggers event_10, however high the stored
        // above-threshold count is.
        if (total_show <= 0 || ecpm_total_show <= 0) {
            return;
        }

        // With "c_20_3_100", the third above-threshold video arriving as the 5th video show
        // passes: 5 is not over 20, and 3 reaches 3. Once more than 20 shows are counted, this
        // check blocks event_10 on every later call.
        int totalLimitValue_i = Integer.parseInt(totalLimitValue);
        if (total_show > totalLimitValue_i) {
            return;
        }
        int ecpmCountValue_i = Integer.parseInt(ecpmCountValue);
        if (ecpm_total_show < ecpmCountValue_i) {
            return;
        }

        // Final gate by case type: a and d need showAdNum equal to 1, b and e need callShow true,
        // and c and f need nothing more.
        if (!((caseType.equals("a") || caseType.equals("d")) && showAdNum == 1)
                && !((caseType.equals("b") || caseType.equals("e")) && callShow)
                && !(caseType.equals("c") || caseType.equals("f"))) {
            return;
        }

        if (analyticsServices != null && !analyticsServices.isEmpty()) {
            for (Object analyticsService : analyticsServices) {
                AnalyticsChannel channel = ((IAnalyticsService) analyticsService).getAnalyticsChannel();
                if (channel == AnalyticsChannel.REYUN || channel == AnalyticsChannel.GRAVITYENGINE
                        || channel == AnalyticsChannel.CSJACTION || channel == AnalyticsChannel.ALIYUN) {
                    ((IAnalyticsService) analyticsService).customEvent("event_10");
                    // The flag is set only when a matching channel exists; with none, counting
                    // goes on for later shows.
                    ZeusCache.getInstance().saveBoolean("ExtraAdsAnalytics_upload", true);
                }
            }
        }
    }

    /**
     * event_11 is sent only when currLaunch is 1, and event_12 on every call, each to every
     * service on one of the four listed channels.
     */
    public static void reportLaunchEvents(int showAdNum, int currLaunch, List analyticsServices) {
        if (analyticsServices == null || analyticsServices.isEmpty()) {
            return;
        }

        for (Object analyticsService : analyticsServices) {
            AnalyticsChannel channel = ((IAnalyticsService) analyticsService).getAnalyticsChannel();
            if (channel == AnalyticsChannel.REYUN || channel == AnalyticsChannel.GRAVITYENGINE
                    || channel == AnalyticsChannel.CSJACTION || channel == AnalyticsChannel.ALIYUN) {
                if (currLaunch == 1) {
                    ((IAnalyticsService) analyticsService).customEvent("event_11");
                }

                String event = "event_12";
                ((IAnalyticsService) analyticsService).customEvent(event);
            }
        }
    }

}
