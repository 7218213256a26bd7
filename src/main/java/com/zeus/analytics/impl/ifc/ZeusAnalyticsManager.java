package com.zeus.analytics.impl.ifc;

import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.core.impl.analytics.AnalyticsManager;

/**
 * Entry for the SDK's modules (ads, error reports) to hand their events to AnalyticsManager.
 */
public abstract class ZeusAnalyticsManager {

    /**
     * Forwards on the caller's thread. What happens with a null event is decided by
     * AnalyticsManager.
     */
    public static void adEvent(AdEvent adEvent) {
        AnalyticsManager.getInstance().onAdEvent(adEvent);
    }

    public static void errorEvent(ErrorEvent errorEvent) {
        AnalyticsManager.getInstance().onErrorEvent(errorEvent);
    }
}
