/*
 * Lists the calls every analytics platform must accept: a channel tag, an init step beyond the one
 * from IService, and one method per kind of event the SDK reports, from activation and launch to
 * ads, pay, props, levels and user or event properties.
 */
package com.zeus.analytics.impl.ifc;

import com.zeus.analytics.api.entity.PropsInfo;
import com.zeus.analytics.impl.ifc.entity.AdEvent;
import com.zeus.analytics.impl.ifc.entity.ErrorEvent;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.analytics.impl.ifc.entity.PayEvent;
import com.zeus.core.impl.base.IService;

import java.util.List;
import java.util.Map;

/**
 * An analytics platform listed under analytics_service* in zeus_service_config. ServiceManager
 * builds it; AnalyticsManager calls init() once the default params are loaded and then hands it
 * every event.
 */
public interface IAnalyticsService extends IService {

    /**
     * Lets callers tell platforms apart by their channel, so one can be treated specially.
     */
    AnalyticsChannel getAnalyticsChannel();

    /**
     * Separate from the init(Context) that IService declares, and takes no arguments.
     */
    void init();

    void activateEvent(long activateTimestamp);

    void launchEvent(boolean isUpgrade, int launchCount);

    void loginEvent(LoginEvent event);

    void adEvent(AdEvent event);

    void payEvent(PayEvent event);

    void errorEvent(ErrorEvent event);

    void downloadEvent(String eventName, String target);

    void sdkEvent(String sdkEvent);

    void keyEvent(String keyEvent);

    void extraEvent(String action, String source, String category, String msg);

    void customEvent(String eventId);

    void customEvent(String eventId, Map<String, String> params);

    void customEventValue(String eventId, Map<String, String> params, int value);

    /**
     * The Object-valued counterpart of customEvent, for params that are not plain strings.
     */
    void customEventObject(String eventId, Map<String, Object> params);

    void propsGet(String scene, String reason, List<PropsInfo> propsInfoList);

    void propsConsume(String scene, String reason, List<PropsInfo> propsInfoList);

    void onLevelStart(String levelId, String scene, int levelCount);

    /**
     * levelCount and duration pass through unchecked, and the same holds for the failed and
     * give-up calls.
     */
    void onLevelFinish(String levelId, String scene, int levelCount, long duration);

    void onLevelFailed(String levelId, String scene, int levelCount, long duration);

    void onLevelGiveUp(String levelId, String scene, int levelCount, long duration);

    void onUnlockLevel(String levelId);

    void onUserLv(int lv);

    /**
     * Properties arrive as Object values; what each platform keeps is up to its implementation.
     */
    void setUserProperties(Map<String, Object> properties);

    void setEventProperties(Map<String, Object> properties);
}
