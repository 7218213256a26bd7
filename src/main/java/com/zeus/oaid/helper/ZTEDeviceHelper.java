package com.zeus.oaid.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zeus.oaid.OnOaidCallback;

/**
 * The MSA id service of ZTE devices, also used on FreeMe OS and SSUI devices; it is bound with the asking app's package name.
 */
public class ZTEDeviceHelper extends ServiceDeviceHelper {

    private static final String SERVICE_PACKAGE_NAME = "com.mdid.msa";
    private static final String SERVICE_CLASS_NAME = "com.mdid.msa.service.MsaIdService";
    private static final String DESCRIPTOR = "com.bun.lib.MsaIdInterface";

    public ZTEDeviceHelper(Context context) {
        super(context);
    }

    public void getID(OnOaidCallback callBack) {
        bindAndRead(callBack);
    }

    @Override
    Intent getServiceIntent() {
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        // Tells the service which package is asking.
        intent.putExtra("com.bun.msa.param.pkgname", mContext.getPackageName());
        // Explicit component, so only this package's service is bound. Android since 5.0 refuses
        // bindService with an implicit intent.
        intent.setComponent(new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME));
        return intent;
    }

    @Override
    String readOaid(IBinder binder) throws Exception {
        // The descriptor must match the interface token the service checks, or the call is
        // refused.
        return transactForString(binder, DESCRIPTOR, 3);
    }
}
