// Stand-in for Umeng's analytics agent (com.umeng.analytics.MobclickAgent), which is not served from a public
// repository. It keeps the events it is given in memory (the real agent would send them to Umeng), with only the
// members UmengAnalyticsService calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    /** One event as given: its id, its params (may be null) and its value (0 when none). */
    public static class Event {
        public final String id;
        public final Map<String, Object> params;
        public final int value;

        Event(String id, Map<String, ?> params, int value) {
            this.id = id;
            this.params = params == null ? null : new HashMap<String, Object>(params);
            this.value = value;
        }
    }

    /** The events given since the process started, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null, 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        events.add(new Event(eventId, map, 0));
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        events.add(new Event(eventId, map, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        events.add(new Event(eventId, map, value));
    }

    public static void onKillProcess(Context context) {
    }
}
