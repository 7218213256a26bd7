/*
 * Keeps one process-wide registry of ad platform plugins, keyed by each plugin's AdPlatform. init
 * reads the configured plugin class names and instantiates each by reflection through its public
 * no-argument constructor. A plugin is initialized and registered only when AdParamManager has
 * parameters for its platform. The notify methods then walk the registry to pass on privacy
 * consent, activity destruction and personalized-ad switches, and destroyAll tears every plugin
 * down. Until init has run the map is null and every notify and destroy call does nothing.
 */
package com.zeus.ads.impl.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zeus.ads.api.plugin.AdPlatform;
import com.zeus.ads.api.plugin.IAdPlugin;
import com.zeus.ads.impl.block.AdsPluginConfig;
import com.zeus.ads.impl.params.AdParamManager;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.log.api.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 广告插件管理器.
 */

public class AdPluginManager {

    private final static String TAG = "com.zeus.ads.impl.plugin.AdPluginManager";

    private boolean initialized;
    /**
     * Maps AdPlatform to an initialized IAdPlugin; it is null before init, and destroyAll empties
     * it but leaves it non-null.
     */
    private Map plugins;

    private final static Object LOCK = new Object();
    private static AdPluginManager sInstance;

    private AdPluginManager() { }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static AdPluginManager getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new AdPluginManager();
                }
            }
        }
        return sInstance;
    }

    public void init(Context context) {
        LogUtils.d(TAG,"[zeus ads plugin manager init] ");
        // destroyAll leaves this flag set, so a later init only logs and does not reload the
        // cleared map.
        if (!initialized) {
            plugins = new HashMap();
            loadPlugins(context);
            initialized = true;
            LogUtils.d(TAG,"[zeus ads plugin manager init finish] ");
        }
    }

    public Map getPlugins() {
        return plugins;
    }

    public void notifyPrivacyPolicyAgree() {
        Map plugins = getPlugins();
        if (plugins != null) {
            Iterator it = plugins.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                IAdPlugin plugin = (IAdPlugin) entry.getValue();
                // Only plugins that also implement PrivatePolicyCallback are told; the rest are
                // skipped.
                if (plugin instanceof PrivatePolicyCallback) {
                    ((PrivatePolicyCallback) plugin).onPrivacyPolicyAgree();
                }
            }
        }
    }

    /**
     * 根据集成的sdk动态创建初始化广告插件.
     */
    private void loadPlugins(Context context) {
        Map tempPlugins = AdsPluginConfig.getPluginConfig();
        if (tempPlugins != null && tempPlugins.size() > 0) {
            Iterator it = tempPlugins.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Only the config values are used, as class names; a null or empty name leaves
                // plugin null and the entry is skipped.
                String className = (String) entry.getValue();
                IAdPlugin plugin = null;
                if (!TextUtils.isEmpty(className)) {
                    LogUtils.d(TAG, "[create ad plugin] " + className);
                    plugin = createPlugin(className);
                }

                if (plugin != null) {
                    LogUtils.d(TAG, "[create ad plugin success] " + plugin);
                    AdPlatform adPlatform = plugin.getAdPlatform();
                    // 先判断是否要添加
                    Map params = AdParamManager.getParams(adPlatform);
                    // A null parameter map means the platform is not configured, so the plugin is
                    // created but never initialized or registered.
                    if (params != null) {
                        LogUtils.d(TAG, "[ad plugin init] " + plugin);
                        plugin.init(context, params);
                        // Plugins are keyed by the platform they report, so if two config entries
                        // report the same platform, both are initialized but only the later one
                        // stays in the map.
                        plugins.put(adPlatform, plugin);
                    }
                }
            }
        }
    }

    public void destroyAll() {
        Map plugins = getPlugins();
        if (plugins != null) {
            for (Object entry : plugins.entrySet()) {
                Map.Entry item = (Map.Entry) entry;
                IAdPlugin plugin = (IAdPlugin) item.getValue();
                if (plugin != null) {
                    plugin.destroy();
                }
            }
            // Runs after every plugin is destroyed, so later notify calls reach nothing.
            plugins.clear();
        }
    }

    /**
     * 通知插件activity已经销毁.
     */
    public void notifyActivityDestroy(Activity activity) {
        Map plugins = getPlugins();
        if (plugins != null) {
            Iterator it = plugins.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                IAdPlugin plugin = (IAdPlugin) entry.getValue();
                if (plugin != null) {
                    plugin.onActivityDestroy(activity);
                }
            }
        }
    }

    /**
     * 通知插件个性化广告开关切换.
     */
    public void notifyPersonalizedSwitch(boolean enabled) {
        Map plugins = getPlugins();
        if (plugins != null) {
            Iterator it = plugins.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                IAdPlugin plugin = (IAdPlugin) entry.getValue();
                // Only plugins implementing PersonalizedSwitchListener receive the new setting.
                if (plugin instanceof PersonalizedSwitchListener) {
                    ((PersonalizedSwitchListener) plugin).personalizedSwitch(enabled);
                }
            }
        }
    }

    /**
     * Returns null on any failure, such as a missing class, no public no-argument constructor, an
     * abstract class, a throwing constructor, or a class that is not an IAdPlugin. The stack trace
     * is printed and loadPlugins skips that entry.
     */
    private IAdPlugin createPlugin(String className) {
        IAdPlugin plugin = null;
        try {
            Class cls = Class.forName(className);
            plugin = (IAdPlugin) cls.getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plugin;
    }
}
