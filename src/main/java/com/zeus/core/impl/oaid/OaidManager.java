/*
 * Resolves the device OAID once per process and hands it to every registered service that
 * implements OnGetOaidCallback. init tries, in order, the value already in memory, the value
 * cached under "zeus_oaid", the MSA MdidSdk and finally OaidHelper on a background thread; it does
 * nothing unless the manager is enabled and the privacy policy is agreed. Successful lookups go
 * through storeOaid, which keeps the first valid value and persists it, and every path ends in
 * notifyOaidFinish. State lives in static fields shared by all callers, and the oaidFinished flag
 * lets the broadcast happen only once.
 */
package com.zeus.core.impl.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.OnGetOaidCallback;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.service.ServiceManager;
import com.zeus.log.api.LogUtils;
import com.zeus.oaid.OaidHelper;
import com.zeus.oaid.OnOaidCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OaidManager {
    private static final String TAG = "com.zeus.core.impl.oaid.OaidManager";

    /**
     * Holds the first valid OAID found and stays null until then; only validated values are ever
     * assigned.
     */
    private static String oaid;
    /**
     * Set on the main thread when the broadcast runs; later notifyOaidFinish runs then do nothing.
     */
    private static boolean oaidFinished;
    /**
     * Set before the MSA call, so a failed or throwing init is not attempted again in this
     * process.
     */
    private static boolean initStarted;
    /**
     * Cleared through setEnabled to make init return immediately.
     */
    private static boolean isOpen = true;

    /**
     * Returns the stored OAID without starting a lookup, so it is null until one has been found.
     */
    public static String getOaid2() {
        return oaid;
    }

    public static void notifyOaidFinish(final String oaid) {
        // Runs on the main thread after a 500 ms delay, so callbacks arrive there and a lookup
        // that finishes during the delay can still supply the value.
        ZeusSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!oaidFinished) {
                    oaidFinished = true;
                    // A valid stored OAID overrides the argument; otherwise the argument is passed
                    // on even if it is null or invalid.
                    final String finalOaid = isValidOaid(OaidManager.oaid) ? OaidManager.oaid : oaid;
                    LogUtils.d(TAG, "[onGetOaidFinish] oaid=" + finalOaid);

                    // Services come from both the single-service map and the per-key lists, and
                    // each one implementing OnGetOaidCallback receives the same finalOaid.
                    Map<String, IService> isdkMap = ServiceManager.getInstance().getServices();
                    if (isdkMap != null && isdkMap.size() > 0) {
                        Set<Map.Entry<String, IService>> isdkEntrySet = isdkMap.entrySet();
                        for (Map.Entry<String, IService> entry : isdkEntrySet) {
                            IService service = entry.getValue();
                            if (service instanceof OnGetOaidCallback) {
                                ((OnGetOaidCallback) service).onGetOaidFinish(finalOaid);
                            }
                        }
                    }
                    Map<String, List<IService>> extendMap = ServiceManager.getInstance().getServiceLists();
                    if (extendMap != null && extendMap.size() > 0) {
                        Set<Map.Entry<String, List<IService>>> extendEntrySet = extendMap.entrySet();
                        for (Map.Entry<String, List<IService>> entry : extendEntrySet) {
                            List<IService> serviceList = entry.getValue();
                            if (serviceList == null)
                                continue;
                            for (IService service : serviceList) {
                                if (service instanceof OnGetOaidCallback) {
                                    ((OnGetOaidCallback) service).onGetOaidFinish(finalOaid);
                                }
                            }
                        }
                    }
                }
            }
        }, 500L);
    }

    public static void storeOaid(String oaidStr) {
        // The first valid value wins: once oaid is set, later values are ignored, but listeners
        // are still notified.
        if (isValidOaid(oaidStr) && TextUtils.isEmpty(oaid)) {
            oaid = oaidStr;
            ZeusCache.getInstance().saveString("zeus_oaid", oaid);
        }
        // Notification happens even when oaidStr was rejected, passing whatever oaid holds,
        // possibly null.
        notifyOaidFinish(oaid);
    }

    public static void init(final Context context) {
        if (!isOpen) {
            LogUtils.w(TAG, "[MdidSdk init failed] isOpen=false");
            return;
        }
        if (!ZeusSDK.getInstance().isAgreePrivacyPolicy()) {
            LogUtils.w(TAG, "[MdidSdk init failed] PrivacyPolicy is false");
            return;
        }
        if (TextUtils.isEmpty(oaid)) {
            String oaidCache = ZeusCache.getInstance().getString("zeus_oaid");
            LogUtils.d(TAG, "[MdidSdk init] get cache's oaid=" + oaidCache);
            // A valid cached value skips both lookups and is broadcast directly.
            if (isValidOaid(oaidCache)) {
                oaid = oaidCache;
                notifyOaidFinish(oaidCache);
                return;
            } else {
                if (!initStarted) {
                    initStarted = true;
                    try {
                        int result = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                            @Override
                            public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                                LogUtils.d(TAG, "[MdidSdk OnSupport] isSupport=" + isSupport);
                                try {
                                    if (idSupplier != null && idSupplier.getOAID() != null) {
                                        String oaid = idSupplier.getOAID();
                                        // Invalid values from the supplier are dropped without
                                        // notifying; the background OaidHelper step below still
                                        // reaches notifyOaidFinish.
                                        if (isValidOaid(oaid)) {
                                            storeOaid(oaid);
                                            LogUtils.d(TAG, "[MdidSdk OnSupport success] oaid=" + oaid);
                                        }
                                    } else {
                                        LogUtils.w(TAG, "[MdidSdk OnSupport failed] idSupplier or oaid is null.");
                                    }
                                } catch (Exception e) {
                                    LogUtils.w(TAG, "[MdidSdk OnSupport exception] " + e.getMessage());
                                }
                            }
                        });
                        LogUtils.d(TAG, "[MdidSdk init result] " + result);
                        // These result codes only pick a log message; no branch changes control
                        // flow, and the fallback thread below starts whatever the result.
                        if (result == 1008612) {
                            LogUtils.w(TAG, "[MdidSdk init failed] device don't support.");
                        } else if (result == 1008613) {
                            LogUtils.w(TAG, "[MdidSdk init failed] load supplierconfig.json file error.");
                        } else if (result == 1008611) {
                            LogUtils.w(TAG, "[MdidSdk init failed] manufacturer don't support.");
                        } else if (result == 1008614) {
                            LogUtils.w(TAG, "[MdidSdk init] result delay.");
                        } else if (result == 1008615) {
                            LogUtils.w(TAG, "[MdidSdk init failed] call error.");
                        }
                    } catch (NoClassDefFoundError e) {
                        LogUtils.w(TAG, "[MdidSdk init failed] Couldn't find msa sdk:" + e.getMessage());
                    } catch (Throwable e) {
                        LogUtils.w(TAG, "[MdidSdk init exception] " + e.getMessage());
                    }
                    // Starts even when the MSA callback succeeds; if oaid is already set when the
                    // thread runs it only notifies, and oaidFinished keeps the broadcast single.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(oaid)) {
                                new OaidHelper().getOaid(context, new OnOaidCallback() {
                                    @Override
                                    public void onFailed(int code, String errorMsg) {
                                        LogUtils.w(TAG, "[OaidHelper getOaid onFailed] code=" + code + ", msg=" + errorMsg);
                                        // On failure, listeners still receive whatever oaid holds,
                                        // so they are not left waiting.
                                        notifyOaidFinish(oaid);
                                    }

                                    @Override
                                    public void onSuccess(final String oaidValue) {
                                        LogUtils.d(TAG, "[OaidHelper getOaid success] oaid=" + oaidValue);
                                        storeOaid(oaidValue);
                                    }
                                });
                            } else {
                                notifyOaidFinish(oaid);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    public static void setEnabled(boolean isOpen) {
        OaidManager.isOpen = isOpen;
    }

    /**
     * Rejects empty strings, the two all-zero forms and the words unknown and null, then any value
     * whose remaining characters are all the same.
     */
    public static boolean isValidOaid(String oaid) {
        if (TextUtils.isEmpty(oaid)
                || oaid.equalsIgnoreCase("00000000000000000000000000000000")
                || oaid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")
                || "unknown".equalsIgnoreCase(oaid) || "null".equalsIgnoreCase(oaid)) {
            return false;
        }
        // 去掉分隔符后, 全部字符相同的 oaid 视为无效
        oaid = oaid.replace("-", "").replace("_", "");
        oaid = oaid.replace(" ", "").trim();
        // Example: "ab-ab" becomes "abab", 'b' differs from 'a' and the method returns true;
        // "7777-7777" becomes "77777777" with no differing character and returns false, as does
        // any single-character value.
        char first = oaid.charAt(0);
        for (int i = 1; i < oaid.length(); i++) {
            if (first != oaid.charAt(i))
                return true;
        }
        return false;
    }
}
