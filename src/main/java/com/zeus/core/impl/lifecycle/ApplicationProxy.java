/*
 * Drives SDK startup and shutdown from the host Application and relays Application callbacks to
 * extra IZeusApplication objects named in manifest meta-data. attachBaseContext loads the native
 * library and configuration, builds the proxy list and forwards the call. onCreate then
 * initialises the SDK subsystems and registers lifecycle listeners before forwarding
 * onProxyCreate, and the dispatch methods forward the remaining callbacks in list order. exitGame
 * reports state, notifies the listener, tears subsystems down, finishes activities and ends the
 * process. Only attachBaseContext fills the shared proxy list, so it must run before onCreate or
 * no proxy is called.
 */
package com.zeus.core.impl.lifecycle;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.zeus.core.api.base.IZeusApplication;
import com.zeus.core.api.base.OnGameExitListener;
import com.zeus.core.impl.DebugLogManager;
import com.zeus.core.impl.R.WebViewDirHelper;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.account2.AccountManager;
import com.zeus.core.impl.app.PlatformParams;
import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.cashout.CashOutManager;
import com.zeus.core.impl.certification.CertificationMode;
import com.zeus.core.impl.certification.RealNameCertification;
import com.zeus.core.impl.config.UserServiceManager;
import com.zeus.core.impl.config2.ServiceConfig;
import com.zeus.core.impl.db.ZeusDatabase;
import com.zeus.core.impl.debug2.ErrorReporter;
import com.zeus.core.impl.device.TestDeviceHelper;
import com.zeus.core.impl.download.DownloadManager;
import com.zeus.core.impl.guard.ExitGuard;
import com.zeus.core.impl.indulgence.IndulgenceManager;
import com.zeus.core.impl.initdelay.InitDelayManager;
import com.zeus.core.impl.login3.LoginManager;
import com.zeus.core.impl.network.HttpRequests;
import com.zeus.core.impl.network.NetworkMonitor;
import com.zeus.core.impl.analytics.AnalyticsManager;
import com.zeus.core.impl.oaid.OaidManager;
import com.zeus.core.impl.pay.PayManager;
import com.zeus.core.impl.permission.PermissionManager;
import com.zeus.core.impl.policy2.PrivacyPolicyManager;
import com.zeus.core.impl.publisher.PublisherInfo;
import com.zeus.core.impl.security.SecurityChecker;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.core.impl.storage.ZeusStorageManager;
import com.zeus.core.impl.thread.ThreadDispatcher;
import com.zeus.core.impl.utils.AppUtils;
import com.zeus.core.impl.utils.NetworkUtils;
import com.zeus.log.api.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ApplicationProxy {
    private static final String TAG = "com.zeus.core.impl.lifecycle.ApplicationProxy";
    /**
     * Holds the comma-separated proxies first, in written order, then the game application proxy,
     * which therefore receives every forwarded callback last.
     */
    private static final List<IZeusApplication> proxies = new ArrayList();
    /**
     * Null until attachBaseContext or onCreate sets it; both methods also set appContext.
     */
    private static Application application;
    private static Context appContext;
    /**
     * exitGame calls this synchronously, before any subsystem is torn down.
     */
    private static OnGameExitListener gameExitListener;

    private static void loadGameApplicationProxy() {
        Bundle metaData = PlatformParams.getMetaData();
        // This key holds a single class name, unlike ZEUS_APPLICATION_PROXY_NAME. A missing key or
        // a class that cannot be created adds nothing.
        if (metaData != null && metaData.containsKey("ZEUS_GAME_APPLICATION")) {
            String string = metaData.getString("ZEUS_GAME_APPLICATION");
            IZeusApplication proxy = createProxy(string);
            if (proxy != null) {
                LogUtils.d(TAG, "[add a new application proxy] " + string);
                proxies.add(proxy);
            }
        }
    }

    private static void loadApplicationProxies() {
        Bundle metaData = PlatformParams.getMetaData();
        if (metaData != null && metaData.containsKey("ZEUS_APPLICATION_PROXY_NAME")) {
            String proxyNames = metaData.getString("ZEUS_APPLICATION_PROXY_NAME");
            if (proxyNames != null && !TextUtils.isEmpty(proxyNames)) {
                // Names are not trimmed. Empty pieces are skipped, so "a,,b" yields proxies for a
                // and b only.
                for (String className : proxyNames.split(",")) {
                    if (!TextUtils.isEmpty(className)) {
                        LogUtils.d(TAG, "[add a new application proxy] " + className);
                        IZeusApplication proxy = createProxy(className);
                        if (proxy != null) {
                            proxies.add(proxy);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reflectively gets the current ActivityThread and sets its mHiddenApiWarningShown field to
     * true. Any Throwable is swallowed, so if the class, method or field is absent this does
     * nothing.
     */
    private static void bypassHiddenApiWarning() {
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null, new Object[0]);
            Field declaredField = cls.getDeclaredField("mHiddenApiWarningShown");
            declaredField.setAccessible(true);
            declaredField.setBoolean(invoke, true);
        } catch (Throwable th) {
        }
    }

    public static void exitGame() {
        LogUtils.d(TAG, "[exit app] ");
        // Both reports and the listener run before the delayed teardown, while the SDK is still
        // initialised.
        RealNameCertification.reportCertification(CertificationMode.OFFLINE);
        UserServiceManager.getInstance().reportGameState(0);
        OnGameExitListener onGameExitListener = gameExitListener;
        if (onGameExitListener != null) {
            onGameExitListener.onGameExit();
        }
        // Teardown is queued with a 200L delay argument. It ends by finishing tracked activities
        // through ActivityTracker.exitApp, and only then queues System.exit(0) with 800L, so
        // activities are already finishing when the process ends.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(ApplicationProxy.TAG, "[exit sdk] ");
                NetworkMonitor.unregister();
                ServiceManager.getInstance().destroy();
                ExitGuard.reset();
                ThreadDispatcher.getInstance().release();
                ZeusDatabase.getInstance().close();
                ZeusCache.getInstance().destroy();
                IndulgenceManager.stop();
                DownloadManager.shutdown();
                CashOutManager.initCashOut();
                ZeusSDK.getInstance().destroy();
                AnalyticsManager.getInstance().release();
                ZeusStorageManager.getInstance().destroy();
                PayManager.getInstance().release();
                ErrorReporter.clearErrors();
                NetworkUtils.cancelNetCheckTimer();
                SecurityChecker.cancelChecks();
                DebugLogManager.destroy();
                ActivityTracker.exitApp();
                ZeusSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(ApplicationProxy.TAG, "[exit game process] ");
                        System.exit(0);
                    }
                }, 800L);
            }
        }, 200L);
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Forwards to each proxy in list order; an exception from one proxy stops the later ones from
     * being called. The other dispatch methods follow the same pattern.
     */
    public static void dispatchLowMemory() {
        Iterator<IZeusApplication> it = proxies.iterator();
        while (it.hasNext()) {
            it.next().onProxyLowMemory();
        }
    }

    public static void dispatchTerminate() {
        Iterator<IZeusApplication> it = proxies.iterator();
        while (it.hasNext()) {
            it.next().onProxyTerminate();
        }
    }

    public static void attachBaseContext(Application app, Context context) {
        // Loading comes first: System.loadLibrary throws UnsatisfiedLinkError if the library
        // cannot be found, aborting the rest of startup.
        System.loadLibrary("zeus");
        // Installed before further SDK classes are touched, so classes in secondary dex files can
        // load where the platform lacks native multidex.
        MultiDex.install(app);
        application = app;
        appContext = app.getApplicationContext();
        LogUtils.i(TAG, "[attachBaseContext] ");
        ThreadDispatcher.getInstance().init();
        // Must come before the proxy loaders, which read meta-data through
        // PlatformParams.getMetaData.
        PlatformParams.init(application);
        PublisherInfo.readExtraConfig(application);
        ServiceConfig.loadServiceConfig(application);
        List<IZeusApplication> list = proxies;
        // Clearing first keeps a repeated attachBaseContext from adding every proxy twice.
        list.clear();
        loadApplicationProxies();
        loadGameApplicationProxy();
        Iterator<IZeusApplication> it = list.iterator();
        while (it.hasNext()) {
            // Each proxy receives the context passed in, not the application context.
            it.next().onProxyAttachBaseContext(app, context);
        }
    }

    /**
     * Instantiates the class through its no-argument constructor via reflection. The three caught
     * exceptions are printed and give null. Anything else, such as a ClassCastException when the
     * class does not implement IZeusApplication, propagates to the caller.
     */
    private static IZeusApplication createProxy(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return (IZeusApplication) Class.forName(className).newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void onCreate(Application app) {
        LogUtils.d(TAG, "[Application onCreate] ");
        application = app;
        appContext = app.getApplicationContext();
        bypassHiddenApiWarning();
        ZeusSDK.getInstance().init(appContext);
        NetworkMonitor.register();
        ErrorReporter.init(appContext);
        ZeusDatabase.getInstance().init(application);
        ZeusCache.getInstance().init(application);
        // These steps need privacy consent; without it they are skipped here.
        if (PrivacyPolicyManager.isPolicyAgreed()) {
            OaidManager.init(appContext);
            WebViewDirHelper.fixWebViewDataDirectory(appContext);
            TestDeviceHelper.loadTestDeviceInfo();
        }
        ServiceManager.getInstance().init(appContext);
        ZeusStorageManager.getInstance().init(appContext);
        // exitGame later relies on this tracking to finish open activities.
        ActivityTracker.registerCallbacks(app);
        PermissionManager.registerLifecycleListener();
        IndulgenceManager.init();
        AccountManager.init();
        DownloadManager.init(app, ZeusSDK.getInstance().isDebugMode());
        CashOutManager.initCashOutWithContext(app);
        AnalyticsManager.getInstance().init(app);
        HttpRequests.init(appContext);
        ZeusSDK.getInstance().saveFirstLaunchedTime();
        PayManager.getInstance().init(appContext);
        PrivacyPolicyManager.registerLifecycleListener();
        RealNameCertification.registerLifecycleListener();
        LoginManager.registerLifecycleListener();
        // Uses a second consent check, ZeusSDK.isAgreePrivacyPolicy, and is limited to the main
        // process, so secondary processes neither load extra params nor fetch config.
        if (ZeusSDK.getInstance().isAgreePrivacyPolicy() && AppUtils.isMainProcess(appContext)) {
            PublisherInfo.loadExtraParams(appContext);
            AnalyticsManager.getInstance().loadCustomEventConfig();
            InitDelayManager.fetchConfig();
        }
        // Proxies see onProxyCreate only after every SDK subsystem above has been initialised.
        Iterator<IZeusApplication> it = proxies.iterator();
        while (it.hasNext()) {
            it.next().onProxyCreate(app);
        }
        DebugLogManager.log(LogType.ZEUS_APPLICATION, LogResult.OK, "onCreate");
        StringBuilder stringBuilder = new StringBuilder("[Application process] ");
        // The process name is looked up only with consent; otherwise the log line ends with an
        // empty string.
        stringBuilder.append(ZeusSDK.getInstance().isAgreePrivacyPolicy() ? AppUtils.getProcessName(appContext) : "");
        LogUtils.d(TAG, stringBuilder.toString());
    }

    public static void dispatchConfigurationChanged(Configuration configuration) {
        Iterator<IZeusApplication> it = proxies.iterator();
        while (it.hasNext()) {
            it.next().onProxyConfigurationChanged(configuration);
        }
    }

    public static void dispatchTrimMemory(int level) {
        Iterator<IZeusApplication> it = proxies.iterator();
        while (it.hasNext()) {
            it.next().onProxyTrimMemory(level);
        }
    }

    /**
     * Replaces any earlier listener. Passing null removes it, since exitGame skips a null
     * listener.
     */
    public static void setGameExitListener(OnGameExitListener onGameExitListener) {
        gameExitListener = onGameExitListener;
    }
}
