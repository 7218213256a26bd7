/*
 * Reads the OAID from Lenovo's device id service. getIdRun calls bindAndRead, which binds the
 * intent from getServiceIntent. Once the service is connected, it calls readOaid with the binder
 * and reports the string or the error to the callback.
 */
package com.zeus.oaid.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zeus.oaid.OnOaidCallback;

/**
 * Lenovo's (ZUI) device id service, also used on Motorola devices.
 */
public class LenovoDeviceHelper extends ServiceDeviceHelper {

    private static final String SERVICE_PACKAGE_NAME = "com.zui.deviceidservice";
    private static final String SERVICE_CLASS_NAME = "com.zui.deviceidservice.DeviceidService";
    private static final String DESCRIPTOR = "com.zui.deviceidservice.IDeviceidInterface";

    public LenovoDeviceHelper(Context context) {
        super(context);
    }

    public void getIdRun(OnOaidCallback callBack) {
        bindAndRead(callBack);
    }

    @Override
    Intent getServiceIntent() {
        Intent intent = new Intent();
        // An explicit component, so only this package's service can be bound; without it
        // installed, the bind fails and onFailed is reported.
        intent.setComponent(new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME));
        return intent;
    }

    @Override
    String readOaid(IBinder binder) throws Exception {
        // Transaction code 1 with no string arguments; the service's answer is read back as a
        // single string.
        return transactForString(binder, DESCRIPTOR, 1);
    }
}
