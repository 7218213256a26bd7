/*
 * Builds a registry of service objects from class names held in ServiceConfig, then relays
 * lifecycle, back-press, permission, auth, privacy and personalization callbacks to them. The
 * single-valued config maps a prefix to one class name and fills the services map, while the
 * list-valued config maps a prefix to several class names and fills serviceLists. init must run
 * before the other callbacks can reach anything: until it does, both maps are empty and every
 * relay method does nothing. Each relay visits the single services first and then every list
 * member, forwarding only to objects that implement the matching callback interface, and destroy
 * shuts them all down and empties both maps.
 */
package com.zeus.core.impl.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.AuthCallback;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.base.SpecialPrivatePolicyCallback;
import com.zeus.core.impl.base.lifecycle.IActivityLifecycle;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.config2.ServiceConfig;
import com.zeus.core.impl.oaid.OaidManager;
import com.zeus.log.api.LogUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Being an IService itself, the manager receives the same init and destroy calls it sends to its
 * services. Relays run in HashMap iteration order, so no order between prefixes should be relied
 * on; within one prefix's list the configured order holds.
 */
public class ServiceManager implements IService, IActivityLifecycle, AuthCallback, PrivatePolicyCallback,
        SpecialPrivatePolicyCallback, PersonalizedSwitchListener {

    /**
     * Log tag passed to every LogUtils.d call in this class.
     */
    private static final String TAG = "com.zeus.core.impl.service.ServiceManager";
    private static final Object LOCK = new Object();
    /**
     * Prefix to IService instance, filled only by init and only with objects that were created and
     * passed their own init without throwing.
     */
    private final Map services = new HashMap();
    /**
     * Prefix to List of IService. A prefix gets an entry only when its configured class-name list
     * is non-empty, but the stored list may itself be empty if none of its classes could be
     * created.
     */
    private final Map serviceLists = new HashMap();

    /**
     * Private so the only instance is the one held by InstanceHolder.
     */
    private ServiceManager() {
    }

    /**
     * Holder idiom: InstanceHolder is initialized on the first call, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    public static ServiceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Yields null before init, after destroy, for a null or empty prefix, or for a prefix with no
     * created service, so callers must null-check.
     */
    public IService getService(String prefix) {
        return (services.isEmpty() || TextUtils.isEmpty(prefix)) ? null : (IService) services.get(prefix);
    }

    /**
     * Reads the configured class name for the key straight from ServiceConfig, not from the
     * created services, so a name comes back even when creating that class failed.
     */
    public String getConfigValue(String key) {
        Map singleValues = ServiceConfig.getSingleValues();
        if (singleValues != null && !singleValues.isEmpty()) {
            return (String) singleValues.get(key);
        }
        return null;
    }

    /**
     * Null for an unknown or empty prefix and before init, but an empty list for a prefix whose
     * classes all failed to load; callers should handle both.
     */
    public List getServiceList(String prefix) {
        return (serviceLists.isEmpty() || TextUtils.isEmpty(prefix)) ? null : (List) serviceLists.get(prefix);
    }

    /**
     * Destroys every single service, then every member of every list, and clears both maps
     * afterwards. If one service's destroy throws, the remaining services are skipped and the maps
     * stay filled.
     */
    @Override
    public void destroy() {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                iService.destroy();
            }
            // Cleared after the loop rather than during it, because changing the map while its
            // entry iterator is live would throw ConcurrentModificationException.
            services.clear();
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List list = (List) ((Entry) listEntryIterator.next()).getValue();
                if (list != null) {
                    Iterator list_iterator = list.iterator();
                    while (list_iterator.hasNext()) {
                        IService iService = (IService) list_iterator.next();
                        iService.destroy();
                    }
                }
            }
            serviceLists.clear();
        }
    }

    /**
     * Clears both registries first so a repeated call rebuilds them from the current config
     * instead of adding to them. Single services are built and initialized before any list
     * service.
     */
    @Override
    public void init(Context context) {
        LogUtils.d(TAG, "[Service Controller init] ");
        services.clear();
        serviceLists.clear();
        // Each entry pairs a prefix with a fully qualified class name.
        Map singleValues = ServiceConfig.getSingleValues();
        if (singleValues != null && !singleValues.isEmpty()) {
            LogUtils.d(TAG, "[Service Config] " + singleValues);
            Iterator iterator = singleValues.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                String prefix = (String) entry.getKey();
                String className = (String) entry.getValue();
                LogUtils.d(TAG, "[find service] " + className);
                // createService gives null on any failure, and instanceof is false for null, so a
                // missing class or one that is not an IService is skipped with only a log line.
                Object create = createService(className);
                LogUtils.d(TAG, "[create service result] " + create);
                if (create instanceof IService) {
                    IService iService = (IService) create;
                    LogUtils.d(TAG, "[service init] " + iService);
                    // init runs before put, so a service whose init throws is never registered;
                    // the exception also leaves later config entries unprocessed.
                    iService.init(context);
                    services.put(prefix, iService);
                }
            }
        }
        // Each entry pairs a prefix with a list of class names, each created and initialized in
        // list order.
        Map listValues = ServiceConfig.getListValues();
        if (listValues != null && !listValues.isEmpty()) {
            LogUtils.d(TAG, "[Service Config List] " + listValues);
            Iterator iterator = listValues.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                String prefix = (String) entry.getKey();
                List list = (List) entry.getValue();
                LogUtils.d(TAG, "[find service list] " + list);
                if (list != null && !list.isEmpty()) {
                    // A fresh list per prefix keeps only the created services, in order: for
                    // ["a.A", "missing.B", "c.C"], where the middle class fails to load, it holds
                    // two services.
                    List arrayList = new ArrayList();
                    Iterator classNameIterator = list.iterator();
                    while (classNameIterator.hasNext()) {
                        String className = (String) classNameIterator.next();
                        LogUtils.d(TAG, "[find service] " + className);
                        Object create = createService(className);
                        LogUtils.d(TAG, "[create service result] " + create);
                        if (create instanceof IService) {
                            IService iService = (IService) create;
                            LogUtils.d(TAG, "[service init] " + iService);
                            iService.init(context);
                            arrayList.add(iService);
                        }
                    }
                    // Stored even when empty, which is why getServiceList can return an empty list
                    // rather than null.
                    serviceLists.put(prefix, arrayList);
                }
            }
        }
    }

    /**
     * Only services implementing IActivityLifecycle receive the result; all others are passed over
     * without error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                // init never stores a null list, so this check matters only for lists added
                // through the live map returned by getServiceLists.
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }

    }

    /**
     * Forwarded only to services that implement AuthCallback.
     */
    @Override
    public void onAuthSuccess() {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof AuthCallback) {
                    ((AuthCallback) iService).onAuthSuccess();
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof AuthCallback) {
                            ((AuthCallback) iService).onAuthSuccess();
                        }
                    }
                }
            }
        }

    }

    /**
     * Asks every eligible service, and keeps going after one has consumed the press, so every
     * service sees it. For two services returning true then false, both are called and the result
     * is true; with no eligible service it is false.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = false;
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                // The instanceof test runs first, so onBackPressed is called only on services that
                // implement IActivityLifecycle.
                if ((iService instanceof IActivityLifecycle) && ((IActivityLifecycle) iService).onBackPressed()) {
                    consumed = true;
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if ((iService instanceof IActivityLifecycle) &&
                                ((IActivityLifecycle) iService).onBackPressed()) {
                            consumed = true;
                        }
                    }
                }
            }
        }
        return consumed;
    }

    /**
     * Passes the same Configuration object to every IActivityLifecycle service.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onConfigurationChanged(configuration);
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onConfigurationChanged(configuration);
                        }
                    }
                }

            }
        }
    }

    /**
     * Forwards the created activity to each IActivityLifecycle service, single services first.
     */
    @Override
    public void onCreate(Activity activity) {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onCreate(activity);
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();

                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onCreate(activity);
                        }
                    }
                }
            }

        }
    }

    /**
     * Relays only the activity's onDestroy; unlike destroy, it leaves both registries filled.
     */
    @Override
    public void onDestroy() {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onDestroy();
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();

                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onDestroy();
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the new intent unchanged to each IActivityLifecycle service.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onNewIntent(intent);
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onNewIntent(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Relays pause to each IActivityLifecycle service.
     */
    @Override
    public void onPause() {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onPause();
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onPause();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts OaidManager with the SDK context, then sends the stored personalization state, and
     * only after that the agreement itself, so services have the switch state before their
     * agreement callback runs.
     */
    @Override
    public void onPrivacyPolicyAgree() {
        OaidManager.init(ZeusSDK.getInstance().getContext());
        boolean isClosePersonalizedAds = ZeusCache.getInstance().getBoolean("close_personalized"); //是否关闭个性化
        // The cached flag is inverted: a stored true for close_personalized becomes
        // personalizedSwitch(false), which reaches every PersonalizedSwitchListener.
        personalizedSwitch(!isClosePersonalizedAds);
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService obj = (IService) ((Entry) serviceIterator.next()).getValue();
                if (obj instanceof PrivatePolicyCallback) {
                    ((PrivatePolicyCallback) obj).onPrivacyPolicyAgree();
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof PrivatePolicyCallback) {
                            ((PrivatePolicyCallback) iService).onPrivacyPolicyAgree();
                        }
                    }
                }
            }
        }

    }

    /**
     * Hands the request code and both arrays, unchanged, to each IActivityLifecycle service.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onRequestPermissionsResult(requestCode, permissions,
                                    grantResults);
                        }
                    }
                }
            }
        }
    }

    /**
     * Relays restart to each IActivityLifecycle service.
     */
    @Override
    public void onRestart() {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService) ((Entry) serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onRestart();
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List)((Entry)listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onRestart();
                        }
                    }
                }
            }
        }
    }

    /**
     * Relays resume to each IActivityLifecycle service.
     */
    @Override
    public void onResume() {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService)((Entry)serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onResume();
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List)((Entry)listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Relays start to each IActivityLifecycle service.
     */
    @Override
    public void onStart() {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService)((Entry)serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onStart();
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List)((Entry)listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onStart();
                        }
                    }
                }
            }
        }
    }

    /**
     * Relays stop to each IActivityLifecycle service.
     */
    @Override
    public void onStop() {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService iService = (IService)((Entry)serviceIterator.next()).getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onStop();
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List)((Entry)listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) iService).onStop();
                        }
                    }
                }
            }
        }
    }

    /**
     * isOpen true means personalization is on. Besides outside callers, the no-argument
     * onPrivacyPolicyAgree calls this with the inverted cached flag.
     */
    @Override
    public void personalizedSwitch(boolean isOpen) {
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService obj = (IService) ((Entry) serviceIterator.next()).getValue();
                if (obj instanceof PersonalizedSwitchListener) {
                    ((PersonalizedSwitchListener) obj).personalizedSwitch(isOpen);
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List)((Entry)listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof PersonalizedSwitchListener) {
                            ((PersonalizedSwitchListener) iService).personalizedSwitch(isOpen);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a no-argument constructor. getDeclaredConstructor finds one of any visibility, but
     * since it is never made accessible, a private one makes newInstance throw and the result is
     * null. Abstract classes and a null className also end in null, and Class.forName runs the
     * class's static initializers.
     */
    private static Object createService(String className) {
        try {
            Class  targetClass = Class.forName(className);
            Constructor constructor = targetClass.getDeclaredConstructor();
            return constructor.newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Returns the same single-valued config that init reads, not the created services.
     */
    public Map getConfigMap() {
        return ServiceConfig.getSingleValues();
    }

    /**
     * Returns the live internal map, so changes made by callers change what every relay method
     * reaches.
     */
    public Map getServices() {
        return services;
    }

    /**
     * Also the live map; lists put here are visited by every relay, which is why those loops check
     * for null lists.
     */
    public Map getServiceLists() {
        return serviceLists;
    }

    /**
     * Activity-taking agreement relay for SpecialPrivatePolicyCallback services. It starts
     * OaidManager like the no-argument version but does not send the personalization switch.
     */
    @Override
    public void onPrivacyPolicyAgree(Activity activity) {
        OaidManager.init(ZeusSDK.getInstance().getContext());
        if (!services.isEmpty()) {
            Iterator serviceIterator = services.entrySet().iterator();
            while (serviceIterator.hasNext()) {
                IService obj = (IService) ((Entry) serviceIterator.next()).getValue();
                if (obj instanceof SpecialPrivatePolicyCallback) {
                    ((SpecialPrivatePolicyCallback) obj).onPrivacyPolicyAgree(activity);
                }
            }
        }

        if (!serviceLists.isEmpty()) {
            Iterator listEntryIterator = serviceLists.entrySet().iterator();
            while (listEntryIterator.hasNext()) {
                List<IService> entry = (List) ((Entry) listEntryIterator.next()).getValue();
                if (entry != null) {
                    for (IService iService : entry) {
                        if (iService instanceof SpecialPrivatePolicyCallback) {
                            ((SpecialPrivatePolicyCallback) iService).onPrivacyPolicyAgree(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Made abstract so it cannot be instantiated; it exists only so INSTANCE is created on the
     * first getInstance call.
     */
    private abstract static class InstanceHolder {
        static final ServiceManager INSTANCE = new ServiceManager();
    }
}
