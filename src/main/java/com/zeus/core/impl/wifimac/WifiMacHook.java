/*
 * Swaps the private mService field of the app's WifiManager for a dynamic IWifiManager proxy, so
 * that getConnectionInfo returns a WifiInfo whose MAC address is an empty string while every other
 * call goes to the real service. hook saves the real service in originalService and installs the
 * proxy; unhook puts the saved service back and clears the cached WifiInfo. Both work through
 * reflection and swallow any exception after printing it, and since the field is written last, a
 * failure leaves it unchanged.
 */
package com.zeus.core.impl.wifimac;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zeus.log.api.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public abstract class WifiMacHook {

    private static final String TAG = "com.zeus.core.impl.wifimac.WifiMacHook";

    /**
     * Whatever mService held when hook ran; unhook writes it back only when it is non-null, then
     * clears it.
     */
    private static Object originalService;
    /**
     * Built on the first intercepted getConnectionInfo call and reused afterwards until unhook
     * clears it.
     */
    private static WifiInfo hookedWifiInfo;

    public static void unhook(Context context) {
        try {
            LogUtils.d(TAG, "[unhook method start] ");
            Context applicationContext = context.getApplicationContext();
            hookedWifiInfo = null;
            if (originalService != null) {
                Field field = WifiManager.class.getDeclaredField("mService");
                field.setAccessible(true);
                WifiManager wifimanager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
                field.set(wifimanager, originalService);
            }
            originalService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 用代理替换 WifiManager 的 mService, 使 getConnectionInfo 返回 MAC 地址为空的 WifiInfo
    public static void hook(Context context) {
        try {
            LogUtils.d(TAG, "[hook method start] getConnectionInfo");
            // Both hook and unhook go through the application context, so both work on that
            // context's WifiManager.
            Context applicationContext = context.getApplicationContext();
            Field field = WifiManager.class.getDeclaredField("mService");
            field.setAccessible(true);
            WifiManager wifimanager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
            originalService = field.get(wifimanager);
            Class iwifiManagerClass = Class.forName("android.net.wifi.IWifiManager");
            Object proxy = Proxy.newProxyInstance(iwifiManagerClass.getClassLoader(),
                    new Class[]{iwifiManagerClass}, new ConnectionInfoHandler("getConnectionInfo", originalService));
            field.set(wifimanager, proxy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ConnectionInfoHandler implements InvocationHandler {
        private final String methodName;
        private Object target;

        public ConnectionInfoHandler(String methodName, Object target) {
            this.methodName = methodName;
            this.target = target;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] objects) throws IllegalAccessException, InvocationTargetException {
            WifiInfo wifiInfo = null;
            LogUtils.d(TAG, "[hook method invoke] " + method.getName());
            if (methodName.equals(method.getName())) {
                if (hookedWifiInfo != null) {
                    return hookedWifiInfo;
                }

                try {
                    // If creating or editing the WifiInfo fails, null is returned and nothing is
                    // cached, so the next call tries again.
                    wifiInfo = WifiInfo.class.newInstance();
                    Field field = WifiInfo.class.getDeclaredField("mMacAddress");
                    field.setAccessible(true);
                    field.set(wifiInfo, "");
                    hookedWifiInfo = wifiInfo;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG, "[hook method return] " + wifiInfo);
                return wifiInfo;
            } else {
                return method.invoke(target, objects);
            }
        }
    }
}
