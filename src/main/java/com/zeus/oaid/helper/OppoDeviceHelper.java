/*
 * Reads the OAID from OPPO's open id service, which OnePlusDeviceHelper also uses. getID calls
 * bindAndRead, which binds the service from getServiceIntent. Once the service is connected,
 * readOaid sends the app's package name and certificate fingerprint in one transaction, and the
 * answer goes to the callback.
 */
package com.zeus.oaid.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.zeus.oaid.OnOaidCallback;

import java.security.MessageDigest;

/**
 * OPPO's open id service (HeyTap): it answers an app by its package name and the SHA1 of its
 * signing certificate.
 */
public class OppoDeviceHelper extends ServiceDeviceHelper {

    private static final String SERVICE_PACKAGE_NAME = "com.heytap.openid";
    private static final String SERVICE_CLASS_NAME = "com.heytap.openid.IdentifyService";
    private static final String SERVICE_ACTION = "action.com.heytap.openid.OPEN_ID_SERVICE";
    private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";

    public OppoDeviceHelper(Context context) {
        super(context);
    }

    public void getID(OnOaidCallback callBack) {
        bindAndRead(callBack);
    }

    @Override
    Intent getServiceIntent() {
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setComponent(new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME));
        return intent;
    }

    @Override
    String readOaid(IBinder binder) throws Exception {
        // mContext is the application context from ServiceDeviceHelper; readOaid only runs after
        // bindAndRead has found it non-null.
        String pkgName = mContext.getPackageName();
        Signature[] signatures = mContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES).signatures;
        // SHA1 of the first signing certificate: 20 bytes, written below as 40 lower-case hex
        // digits, two per byte.
        byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
        StringBuilder sign = new StringBuilder();
        for (byte b : digest) {
            sign.append(String.format("%02x", b));
        }
        // Code 1 with the package name, the fingerprint and "OUID" as the three string arguments,
        // in that order.
        return transactForString(binder, DESCRIPTOR, 1, pkgName, sign.toString(), "OUID");
    }
}
