/*
 * Forwards channel login tracking events to the shared AnalyticsManager singleton, so channel
 * plugins report login progress through one static entry point.
 */
package com.zeus.user.impl.ifc;

import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.core.impl.analytics.AnalyticsManager;

/**
 * Package：com.zeus.user.impl.ifc
 * Description：渠道登录数据统计
 */
public final class ChannelLoginAnalytics {

    /**
     * login analytics
     *
     * @param loginEvent
     */
    public static void loginAnalytics(LoginEvent loginEvent) {
        AnalyticsManager.getInstance().onLogin(loginEvent);
    }
}
