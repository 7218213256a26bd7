/*
 * Reads device identifiers by reflection on com.android.id.impl.IdProviderImpl. The static block
 * resolves the class, one shared instance and four getters, once per process. Each constructor
 * call invokes those getters with the given context and stores the strings in final fields. If the
 * class is missing, every field is null; because lookup stops at the first failure, a missing
 * getter leaves its own field null and also those of the getters after it.
 */
package com.zeus.oaid.helper;

import android.content.Context;

import java.lang.reflect.Method;

public class IdProviderImplHelper {

    private static Object idProviderImplObj;
    private static Class<?> clazz;

    private static Method getUDID;
    private static Method getOAID;
    private static Method getVAID;
    private static Method getAAID;

    static {
        try {
            clazz = Class.forName("com.android.id.impl.IdProviderImpl");

            idProviderImplObj = clazz.newInstance();
            getUDID = clazz.getMethod("getUDID", Context.class);
            getOAID = clazz.getMethod("getOAID", Context.class);
            getVAID = clazz.getMethod("getVAID", Context.class);
            getAAID = clazz.getMethod("getAAID", Context.class);
        } catch (Throwable ignored) {
        }
    }

    public final String udid;
    public final String oaid;
    public final String vaid;
    public final String aaid;

    public IdProviderImplHelper(Context context) {
        udid = invoke(context, getUDID);
        oaid = invoke(context, getOAID);
        vaid = invoke(context, getVAID);
        aaid = invoke(context, getAAID);
    }

    /**
     * Returns null when setup failed, the call throws, or the result is null. A non-String result
     * throws ClassCastException inside the try and also yields null.
     */
    private static String invoke(Context context, Method methodName) {
        if (idProviderImplObj != null && methodName != null) {
            try {
                Object result = methodName.invoke(idProviderImplObj, context);
                if (result != null) {
                    return (String) result;
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * True when the class loaded and was instantiated, even if a getter lookup later failed.
     */
    public static boolean isSupport() {
        return clazz != null && idProviderImplObj != null;
    }
}
