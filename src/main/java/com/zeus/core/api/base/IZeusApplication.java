package com.zeus.core.api.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * An application proxy named in the manifest meta-data (ZEUS_APPLICATION_PROXY_NAME,
 * ZEUS_GAME_APPLICATION); ApplicationProxy forwards the Application callbacks to it.
 */
public interface IZeusApplication {

    /**
     * Only the attach and create callbacks get the application. The others carry just their own
     * Android arguments.
     */
    void onProxyAttachBaseContext(Application application, Context context);

    void onProxyCreate(Application application);

    void onProxyConfigurationChanged(Configuration configuration);

    void onProxyLowMemory();

    void onProxyTerminate();

    void onProxyTrimMemory(int level);
}
