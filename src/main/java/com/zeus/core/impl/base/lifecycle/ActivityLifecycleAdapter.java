/*
 * Gives every IActivityLifecycle callback an empty body, so a subclass overrides only the events
 * it handles.
 */
package com.zeus.core.impl.base.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * IActivityLifecycle with empty callbacks, so listeners override only what they need.
 */
public abstract class ActivityLifecycleAdapter implements IActivityLifecycle {

    /**
     * Only this callback receives the activity; a subclass that needs it later must keep it from
     * here.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    /**
     * By default the back press is reported as not consumed; a subclass returns true to claim it.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
