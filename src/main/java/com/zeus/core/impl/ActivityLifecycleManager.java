/*
 * Singleton that fans out activity lifecycle callbacks. SDK parts register IActivityLifecycle
 * listeners once, and each callback walks a snapshot of the list, calling listeners in the order
 * they registered. It also records whether onCreate and onResume ever arrived, which
 * isLifecycleForwarded reports. It implements IActivityLifecycle itself, so it can be driven like
 * any listener.
 */
package com.zeus.core.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.zeus.core.impl.base.lifecycle.IActivityLifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * Fed with the game activity's lifecycle (ZeusPlatform.Lifecycle) and passes every callback on to
 * the listeners the SDK parts add, in the order they were added.
 */
public class ActivityLifecycleManager implements IActivityLifecycle {
    /**
     * Guarded by its own monitor during add and copy. Duplicates are refused through equals, via
     * contains.
     */
    private final List<IActivityLifecycle> listeners = new ArrayList<>();

    /**
     * Set once the game forwarded onCreate and onResume; read by the debug check.
     */
    private boolean created;
    /**
     * Neither flag is reset by onPause or onDestroy, so once true it stays true for the process.
     */
    private boolean resumed;

    private ActivityLifecycleManager() {
    }

    public static ActivityLifecycleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null is ignored, and a listener already present is not added again, so each listener gets
     * one call per event.
     */
    public void addActivityLifecycleListener(IActivityLifecycle listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }
    }

    /**
     * Needs both flags; an onResume without an earlier onCreate still reads false.
     */
    boolean isLifecycleForwarded() {
        return created && resumed;
    }

    /**
     * A copy, so a listener may add another listener while being called.
     */
    private List<IActivityLifecycle> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // The flag is set before any listener runs, so it stays set even if a listener throws.
        created = true;
        // An exception from one listener ends the loop, and the remaining listeners are not
        // called.
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onCreate(activity);
        }
    }

    @Override
    public void onStart() {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onStart();
        }
    }

    @Override
    public void onRestart() {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onRestart();
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onPause();
        }
    }

    @Override
    public void onStop() {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onStop();
        }
    }

    @Override
    public void onDestroy() {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        for (IActivityLifecycle listener : copyListeners()) {
            listener.onConfigurationChanged(configuration);
        }
    }

    /**
     * Every listener sees the back press; true if any of them consumed it.
     */
    @Override
    public boolean onBackPressed() {
        // The loop keeps going after a true. With listeners answering false, true, false, all
        // three are called and the result is true.
        boolean consumed = false;
        for (IActivityLifecycle listener : copyListeners()) {
            if (listener.onBackPressed()) {
                consumed = true;
            }
        }
        return consumed;
    }

    /**
     * JVM class initialisation creates the instance once, on the first getInstance call.
     */
    private abstract static class InstanceHolder {
        static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    }
}
