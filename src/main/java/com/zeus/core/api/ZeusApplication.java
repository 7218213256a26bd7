/*
 * Application subclass whose every callback calls super first and then forwards to the matching
 * static method of ApplicationProxy.
 */
package com.zeus.core.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zeus.core.impl.lifecycle.ApplicationProxy;

/**
 * The game's Application (declared in the manifest, or extended by the game's own): passes its
 * callbacks to ApplicationProxy, which starts the SDK.
 */
public class ZeusApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so the base context is attached before the proxy uses the application
        // or the context.
        super.attachBaseContext(base);
        ApplicationProxy.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after Application.onCreate has finished, so the application is fully set up when
        // the proxy receives it.
        ApplicationProxy.onCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ApplicationProxy.dispatchLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ApplicationProxy.dispatchTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApplicationProxy.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The framework's trim level is passed on unchanged.
        ApplicationProxy.dispatchTrimMemory(level);
    }
}
