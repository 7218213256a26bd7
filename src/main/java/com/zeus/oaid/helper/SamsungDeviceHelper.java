/*
 * Reads the OAID from Samsung's device id service. getSumsungID calls bindAndRead, which binds the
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
 * Samsung's device id service.
 */
public class SamsungDeviceHelper extends ServiceDeviceHelper {

    private static final String SERVICE_PACKAGE_NAME = "com.samsung.android.deviceidservice";
    private static final String SERVICE_CLASS_NAME = "com.samsung.android.deviceidservice.DeviceIdService";
    private static final String DESCRIPTOR = "com.samsung.android.deviceidservice.IDeviceIdService";

    public SamsungDeviceHelper(Context context) {
        super(context);
    }

    public void getSumsungID(OnOaidCallback callBack) {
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
