/*
 * Static helpers for analytics services. One returns the shared AnalyticsInfo from
 * AnalyticsManager. The other decides whether a successful channel payment should be withheld from
 * reporting, based on the iap_price_limit_pkg config. That config is a comma-separated list whose
 * entries are either a package name alone or pkg:yuan.
 */
package com.zeus.analytics.impl.ifc;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.analytics.impl.ifc.entity.AnalyticsInfo;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.config.api.ZeusConfig;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.ads.api.utils.NumberUtils;
import com.zeus.log.api.LogUtils;

public class AnalyticsServiceUtils {

    private static final String TAG = AnalyticsServiceUtils.class.getName();

    public static AnalyticsInfo getAnalyticsInfo() {
        return AnalyticsManager.getInstance().getAnalyticsInfo();
    }

    /**
     * 特殊事件上報限制，目前限制的参数： 包名、金额
     *
     * @return true 停止上報 false 继续
     */
    public static boolean iapEventLimit(PayEvent payEvent) {
        // Only channel_pay_success events are considered, matched case-sensitively. A null event
        // or any other event name is never limited.
        if (payEvent != null && "channel_pay_success".equals(payEvent.getPayEvent())) {
            Context context = ZeusSDK.getInstance().getContext();
            int maxPrice;//默认最大上报金额
            String limitInfo = ZeusConfig.getInstance().getString("iap_price_limit_pkg");
            LogUtils.d(TAG, "[iap_price_limit_pkg] " + limitInfo);
            if (!TextUtils.isEmpty(limitInfo)) {
                String[] infos = limitInfo.split(",");
                String pkg;
                for (String info : infos) {
                    // The limit is reset for every entry so one entry's price cannot carry over to
                    // the next. Entries without a positive numeric yuan value keep the default of
                    // 600, which is 6 yuan in fen.
                    maxPrice = 600;
                    pkg = info;
                    LogUtils.d(TAG, "[limit pkgConfig] " + pkg);
                    if (info.contains(":")) {
                        String[] values = info.split(":");
                        if (values.length >= 2) {
                            pkg = values[0];
                            if (NumberUtils.isNumber(values[1]) && NumberUtils.parseInt(values[1]) > 0) {
                                // Example: "com.demo.game:10" gives a limit of 1000, so for that
                                // package any price up to and including 1000 is withheld.
                                maxPrice = NumberUtils.parseInt(values[1]) * 100; //元转分
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(pkg)) {
                        if (context != null && pkg.equals(context.getPackageName())) {
                            // A price at or below the limit returns true at once. A higher price
                            // lets the loop go on, so a later entry for the same package with a
                            // larger limit can still block it.
                            if (payEvent.getPrice() <= maxPrice) {
                                LogUtils.d(TAG, "[limit pkg] " + pkg);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

}
