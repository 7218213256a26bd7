/*
 * Resolves the device's OAID in the background and reports it to one OnOaidCallback. getOaid uses
 * DeviceInfoUtils checks to pick a starting path: the HMS ads identifier client when
 * isHuaweiDevice matches, the hihonor client when isHonorNewDevice matches, and
 * getOaidFromManufacturerApi otherwise. Each SDK path runs on its own thread. If it yields no
 * valid id, it falls through to getOaidFromManufacturerApi, which first tries the reflective
 * IdProviderImplHelper and then dispatches on Build.MANUFACTURER to a per-vendor helper, some of
 * them on yet another thread. Every path ends in callBackonOaidGetComplete, whose
 * mHasNotifyOaidGetComplete flag lets only the first result reach the caller.
 */
package com.zeus.oaid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.zeus.core.impl.oaid.OaidManager;
import com.zeus.log.api.LogUtils;
import com.zeus.oaid.helper.ASUSDeviceHelper;
import com.zeus.oaid.helper.HmsDeviceHelper;
import com.zeus.oaid.helper.IdProviderImplHelper;
import com.zeus.oaid.helper.LenovoDeviceHelper;
import com.zeus.oaid.helper.MeizuDeviceHelper;
import com.zeus.oaid.helper.NubiaDeviceHelper;
import com.zeus.oaid.helper.OnePlusDeviceHelper;
import com.zeus.oaid.helper.OppoDeviceHelper;
import com.zeus.oaid.helper.SamsungDeviceHelper;
import com.zeus.oaid.helper.VivoDeviceHelper;
import com.zeus.oaid.helper.ZTEDeviceHelper;
import com.zeus.oaid.utils.DeviceInfoUtils;

import java.util.Arrays;
import java.util.List;

public final class OaidHelper {

    private static final String TAG = "com.zeus.oaid.OaidHelper";

    /**
     * Holds the application context rather than the caller's context. The background threads that
     * outlive getOaid therefore keep no reference to a shorter-lived context.
     */
    private Context mContext;
    private OnOaidCallback mCallback;
    /**
     * Set on the first completion and never reset. One OaidHelper instance reports at most once,
     * so a second getOaid on the same instance delivers nothing.
     */
    private boolean mHasNotifyOaidGetComplete = false;
    /**
     * Upper-case names that getFormNewThread handles. FERRMEOS and SSUI are labels that
     * getOaidFromManufacturerApi substitutes for Build.MANUFACTURER when the matching OS check
     * passes.
     */
    private static final List<String> MANUFACTURER_LIST = Arrays.asList("ASUS", "HUAWEI", "HONOR", "OPPO", "ONEPLUS", "ZTE", "FERRMEOS", "SSUI", "SAMSUNG", "MEIZU", "MOTOROLA", "LENOVO");

    /**
     * Returns immediately, and the result arrives later on a worker thread rather than on the
     * caller's thread. Any exception thrown while choosing a path is swallowed, and then no
     * callback is made; a null context is one such case, since getApplicationContext throws.
     */
    public void getOaid(Context context, OnOaidCallback callback) {
        try {
            this.mContext = context.getApplicationContext();
            mCallback = callback;

            boolean bHuawei = DeviceInfoUtils.isHuaweiDevice();
            boolean bHonor = DeviceInfoUtils.isHonorDevice();
            boolean bHonorNew = DeviceInfoUtils.isHonorNewDevice();

            // The checks are ordered: a device matching isHuaweiDevice never reaches the Honor
            // branch, even if isHonorDevice would also be true.
            if (bHuawei) {
                getOaidByHWSDK();           // 华为的,走华为sdk
            } else if (bHonor) {
                if (bHonorNew) {
                    getOaidByHonorSDK();    // 新的荣耀设备,走荣耀sdk
                } else {
                    getOaidFromManufacturerApi();   // 荣耀那些不够新的,继续走厂商sdk
                }
            } else {
                getOaidFromManufacturerApi();   // 非华为/荣耀的,继续走厂商sdk
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Runs the SDK query on a new thread, so getOaid never waits for it. A missing HMS library
     * surfaces as NoClassDefFoundError and is only logged.
     */
    private void getOaidByHWSDK() {
        new Thread() {
            public void run() {
                try {
                    String oaid = null;
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    if (info != null)
                        oaid = info.getId();
                    // A null or invalid id is not reported here. Control leaves the try and drops
                    // to the manufacturer lookup below, as it does after any caught error.
                    if (OaidManager.isValidOaid(oaid)) {
                        callBackonOaidGetComplete(oaid);
                        return;
                    }
                } catch (NoClassDefFoundError e) {
                    LogUtils.w(TAG, "[huawei device getAdvertisingIdInfo error] Couldn't find AdvertisingIdClient:" + e.getMessage());
                } catch (Throwable e) {
                    LogUtils.w(TAG, "[huawei device getAdvertisingIdInfo exception] " + e.getMessage());
                }

                // 走设备厂商SDK那套
                getOaidFromManufacturerApi();
            }
        }.start();
    }

    /**
     * Follows the same flow as getOaidByHWSDK but uses the hihonor client, whose Info exposes the
     * id as a field rather than through a getter.
     */
    private void getOaidByHonorSDK() {
        new Thread() {
            public void run() {
                try {
                    String oaid = null;
                    com.hihonor.ads.identifier.AdvertisingIdClient.Info info = com.hihonor.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    if (info != null)
                        oaid = info.id;
                    if (OaidManager.isValidOaid(oaid)) {
                        callBackonOaidGetComplete(oaid);
                        return;
                    }
                } catch (NoClassDefFoundError e) {
                    LogUtils.w(TAG, "[honor device getAdvertisingIdInfo error] Couldn't find AdvertisingIdClient:" + e.getMessage());
                } catch (Throwable e) {
                    LogUtils.w(TAG, "[honor device getAdvertisingIdInfo exception] " + e.getMessage());
                }

                // 走设备厂商SDK那套
                getOaidFromManufacturerApi();
            }
        }.start();
    }

    /**
     * Performs a two-stage lookup: first the reflective system provider, then a
     * manufacturer-specific route. An exception anywhere in the runnable is swallowed without a
     * callback, so the caller hears nothing in that case.
     */
    private void getOaidFromManufacturerApi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    IdProviderImplHelper helper = new IdProviderImplHelper(mContext);
                    String oaid = helper.oaid;

                    // A valid id from the system provider wins regardless of manufacturer.
                    if (OaidManager.isValidOaid(oaid)) {
                        callBackonOaidGetComplete(oaid);
                        return;
                    }

                    String manufacturer = Build.MANUFACTURER;
                    // These OS checks override Build.MANUFACTURER, so such builds are routed to
                    // ZTEDeviceHelper in getFormNewThread.
                    if (DeviceInfoUtils.isFreeMeOS()) {
                        manufacturer = "FERRMEOS";
                    } else if (DeviceInfoUtils.isSSUIOS()) {
                        manufacturer = "SSUI";
                    }

                    if (!TextUtils.isEmpty(manufacturer)) {
                        // Upper-casing lets mixed-case Build values still match the upper-case
                        // entries of MANUFACTURER_LIST.
                        manufacturer = manufacturer.toUpperCase();

                        if (MANUFACTURER_LIST.contains(manufacturer)) {
                            // 列表里的厂商,在新线程中走各厂商的获取方式
                            getFormNewThread(mContext, manufacturer);
                        } else if ("VIVO".equals(manufacturer)) {
                            // These two helpers run synchronously on this thread. Their return
                            // value, possibly null, goes straight to callBackonOaidGetComplete,
                            // which validates it.
                            String id = new VivoDeviceHelper(mContext).getOaid();
                            callBackonOaidGetComplete(id);
                        } else if ("NUBIA".equals(manufacturer)) {
                            NubiaDeviceHelper help = new NubiaDeviceHelper(mContext);
                            String nubiaId = help.getNubiaID();
                            callBackonOaidGetComplete(nubiaId);
                        } else {
                            // Unlisted manufacturers report the provider's value, which
                            // isValidOaid already rejected above, through the same completion
                            // check.
                            callBackonOaidGetComplete(oaid);
                        }
                    } else {
                        callBackonOaidGetComplete(oaid);
                    }
                } catch (Throwable e) {

                }
            }
        }).start();
    }

    /**
     * Dispatches to the helper for the normalised manufacturer on a dedicated thread.
     * ASUSDeviceHelper.getID, for instance, blocks on its binder queue until the service connects,
     * so that wait happens here.
     */
    private void getFormNewThread(Context context, final String manufacturer) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    LogUtils.d(TAG, "[getFormManufacturerApi] " + manufacturer);
                    // Forwards every helper outcome into callBackonOaidGetComplete, so helper
                    // results also pass through the once-only guard. onFailed passes null rather
                    // than the error message.
                    OnOaidCallback callBack = new OnOaidCallback() {
                        @Override
                        public void onFailed(int code, String errorMsg) {
                            LogUtils.w(TAG, "[getFormManufacturerApi onFailed] code=" + code + ", msg=" + errorMsg);

                            callBackonOaidGetComplete(null);
                        }

                        @Override
                        public void onSuccess(String newOaid) {
                            LogUtils.d(TAG, "[getFormManufacturerApi onSuccess] " + newOaid);
                            callBackonOaidGetComplete(newOaid);
                        }
                    };

                    if ("ASUS".equals(manufacturer)) {
                        ASUSDeviceHelper helper = new ASUSDeviceHelper(context);
                        helper.getID(callBack);
                    } else if ("OPPO".equals(manufacturer)) {
                        OppoDeviceHelper helper = new OppoDeviceHelper(context);
                        helper.getID(callBack);

                    } else if ("ONEPLUS".equals(manufacturer)) {
                        OnePlusDeviceHelper helper = new OnePlusDeviceHelper(context);
                        helper.getID(callBack);
                    } else if ("ZTE".equals(manufacturer) || "FERRMEOS".equals(manufacturer) || "SSUI".equals(manufacturer)) {
                        ZTEDeviceHelper helper = new ZTEDeviceHelper(context);
                        helper.getID(callBack);
                    } else if ("HUAWEI".equals(manufacturer) || "HONOR".equals(manufacturer)) {
                        HmsDeviceHelper helper = new HmsDeviceHelper(context);
                        helper.getOaid(callBack);
                    } else if ("SAMSUNG".equals(manufacturer)) {
                        SamsungDeviceHelper helper = new SamsungDeviceHelper(context);
                        helper.getSumsungID(callBack);
                    } else if ("LENOVO".equals(manufacturer) || "MOTOROLA".equals(manufacturer)) {
                        LenovoDeviceHelper helper = new LenovoDeviceHelper(context);
                        helper.getIdRun(callBack);
                    } else if ("MEIZU".equals(manufacturer)) {
                        MeizuDeviceHelper helper = new MeizuDeviceHelper(context);
                        helper.getMeizuID(callBack);
                    } else {
                        callBackonOaidGetComplete("unknown");
                    }
                } catch (Throwable e) {
                    callBackonOaidGetComplete("unknown");
                }
            }
        });
        thread.start();
    }

    /**
     * The single exit for every path. The flag is checked before the value is validated, so a
     * later valid id cannot replace an earlier failure. An invalid value becomes the errorMsg of
     * onFailed with code -1, for example onFailed(-1, "unknown") or onFailed(-1, null).
     */
    private void callBackonOaidGetComplete(String oaid) {
        if (mHasNotifyOaidGetComplete) {
            return;
        }
        mHasNotifyOaidGetComplete = true;

        if (OaidManager.isValidOaid(oaid)) {
            if (null != mCallback) {
                mCallback.onSuccess(oaid);
            }
        } else {
            if (null != mCallback) {
                mCallback.onFailed(-1, oaid);
            }
        }
    }
}
