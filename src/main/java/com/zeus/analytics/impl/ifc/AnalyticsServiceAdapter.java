/*
 * Gives every event method of IAnalyticsService an empty body, so a platform extends it and
 * overrides only the events it reports; any event it leaves alone is dropped without notice.
 * getAnalyticsChannel and the no-argument init are not implemented here, so each concrete subclass
 * must provide them.
 */
package com.zeus.analytics.impl.ifc;

import android.content.Context;

import com.zeus.analytics.api.entity.PropsInfo;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;

import java.util.List;
import java.util.Map;

/**
 * Empty IAnalyticsService: a platform overrides the events it reports. init(Context) from
 * ServiceManager does nothing, the service starts in init() called by AnalyticsManager.
 */
public abstract class AnalyticsServiceAdapter implements IAnalyticsService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void activateEvent(long activateTimestamp) {
    }

    @Override
    public void launchEvent(boolean isUpgrade, int launchCount) {
    }

    @Override
    public void loginEvent(LoginEvent event) {
    }

    @Override
    public void adEvent(AdEvent event) {
    }

    @Override
    public void payEvent(PayEvent event) {
    }

    @Override
    public void errorEvent(ErrorEvent event) {
    }

    @Override
    public void downloadEvent(String eventName, String target) {
    }

    @Override
    public void sdkEvent(String sdkEvent) {
    }

    @Override
    public void keyEvent(String keyEvent) {
    }

    @Override
    public void extraEvent(String action, String source, String category, String msg) {
    }

    @Override
    public void customEvent(String eventId) {
    }

    @Override
    public void customEvent(String eventId, Map<String, String> params) {
    }

    @Override
    public void customEventValue(String eventId, Map<String, String> params, int value) {
    }

    @Override
    public void customEventObject(String eventId, Map<String, Object> params) {
    }

    @Override
    public void propsGet(String scene, String reason, List<PropsInfo> propsInfoList) {
    }

    @Override
    public void propsConsume(String scene, String reason, List<PropsInfo> propsInfoList) {
    }

    @Override
    public void onLevelStart(String levelId, String scene, int levelCount) {
    }

    @Override
    public void onLevelFinish(String levelId, String scene, int levelCount, long duration) {
    }

    @Override
    public void onLevelFailed(String levelId, String scene, int levelCount, long duration) {
    }

    @Override
    public void onLevelGiveUp(String levelId, String scene, int levelCount, long duration) {
    }

    @Override
    public void onUnlockLevel(String levelId) {
    }

    @Override
    public void onUserLv(int lv) {
    }

    @Override
    public void setUserProperties(Map<String, Object> properties) {
    }

    @Override
    public void setEventProperties(Map<String, Object> properties) {
    }
}
