/*
 * Tracks activities through Application lifecycle callbacks to tell whether the app is in the
 * foreground and which activities are still alive, so all of them can be finished on exit. The
 * callbacks fill three pieces of static state: weak references keyed by hash code, a set of
 * resumed activities keyed by toString(), and the hash of the last resumed activity. After a stop,
 * a delayed check marks the app as backgrounded. The next resume clears that flag, and if the
 * platform's current activity is the one just resumed, it triggers an official pay order query.
 */
package com.zeus.core.impl.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.debugtool.DebugFloatManager;
import com.zeus.core.impl.officialpay.OfficialPayQuery;
import com.zeus.log.api.LogUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ActivityTracker {
    private static final String TAG = "com.zeus.core.impl.lifecycle.ActivityTracker";
    /**
     * Acts as a set of activities that were resumed and not yet stopped or destroyed. Entries
     * leave on stop rather than on pause, so a paused activity still counts.
     */
    private static final Map<String, String> resumedActivities = new HashMap();
    /**
     * Weak references let tracked activities be garbage collected. An entry whose referent was
     * collected stays until destroy or exitApp removes it.
     */
    private static final Map<Integer, Reference> activityRefs = new HashMap();
    private static int currentActivityHash;
    /**
     * Only the delayed check after a stop sets this, and only the next resume clears it.
     */
    private static boolean inBackground = false;

    public static void registerCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                        LogUtils.d(ActivityTracker.TAG, "[onActivityCreated] " + activity);
                        // Only the first activity seen with a given hash code is stored; a later
                        // one with an equal hash is not tracked.
                        if (!activityRefs.containsKey(activity.hashCode())) {
                            activityRefs.put(activity.hashCode(), new WeakReference<>(activity));
                        }
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                        LogUtils.d(ActivityTracker.TAG, "[onActivityStarted] " + activity);
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        LogUtils.d(ActivityTracker.TAG, "[onActivityResumed] " + activity);
                        currentActivityHash = activity.hashCode();
                        resumedActivities.put(activity.toString(), activity.toString());
                        DebugFloatManager.attach(activity);
                        if (inBackground) {
                            inBackground = false;
                            // currentActivityHash was set to this activity above, so this passes
                            // only when the platform's current activity is this same instance.
                            // Otherwise the flag is still cleared but no query runs.
                            if (isCurrentActivityResumed()) {
                                LogUtils.d(ActivityTracker.TAG, "[from background to main page] " + activity);
                                OfficialPayQuery.queryOfficialPayOrders();
                            }
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        LogUtils.d(ActivityTracker.TAG, "[onActivityPaused] " + activity);
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                        LogUtils.d(ActivityTracker.TAG, "[onActivityStopped] " + activity);
                        resumedActivities.remove(activity.toString());
                        // The app counts as backgrounded if no activity is resumed shortly after a stop
                        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // If any activity was resumed during the 3000L delay, the map is
                                // non-empty and the flag keeps its value; this block can only set
                                // it to true.
                                if (!hasResumedActivities()) {
                                    inBackground = true;
                                }
                                LogUtils.d(ActivityTracker.TAG, "[OnAppBackground] " + inBackground);
                            }
                        }, 3000L);
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                        LogUtils.d(ActivityTracker.TAG, "[onActivitySaveInstanceState] " + activity);
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        LogUtils.d(ActivityTracker.TAG, "[onActivityDestroyed] " + activity);
                        resumedActivities.remove(activity.toString());
                        activityRefs.remove(activity.hashCode());
                    }
                });
    }

    public static void exitApp() {
        if (!activityRefs.isEmpty()) {
            try {
                LogUtils.d(TAG, "[exitApp] " + activityRefs.size());
                // Entries are visited in HashMap order, which is unspecified, and each entry is
                // removed whether or not its activity was still alive.
                Iterator<Map.Entry<Integer, Reference>> iterator = activityRefs.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, Reference> next = iterator.next();
                    if (next.getValue() != null) {
                        Activity activity = (Activity) next.getValue().get();
                        if (activity != null) {
                            // moveTaskToBack(true) sends the whole task to the back even when this
                            // activity is not its root, before finish() closes it.
                            activity.moveTaskToBack(true);
                            LogUtils.d(TAG, "[exitApp] " + activity);
                            activity.finish();
                        }
                    }
                    iterator.remove();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "[exitApp] " + e);
            }
        }
    }

    public static boolean hasResumedActivities() {
        return !resumedActivities.isEmpty();
    }

    public static boolean isCurrentActivityResumed() {
        return ZeusPlatform.getInstance().getActivity() != null
                && ZeusPlatform.getInstance().getActivity().hashCode() == currentActivityHash;
    }
}
