/*
 * Reads an id from a vendor system service by binding to it and waiting synchronously for the
 * binder. serviceConnection hands the binder to getID through a one-slot blocking queue. getID
 * wraps it in ASUSIDInterface.ASUSID to fetch the id, unbinds, and reports the outcome to the
 * OnOaidCallback.
 */
package com.zeus.oaid.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zeus.oaid.OnOaidCallback;
import com.zeus.oaid.interfaces.ASUSIDInterface;

import java.util.concurrent.LinkedBlockingQueue;

public final class ASUSDeviceHelper {

    private Context mContext;
    /**
     * Capacity one: carries the single binder from the connection callback to the thread blocked
     * in getID.
     */
    private final LinkedBlockingQueue<IBinder> linkedBlockingQueue = new LinkedBlockingQueue<>(1);
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                linkedBlockingQueue.put(iBinder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    public ASUSDeviceHelper(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    public void getID(OnOaidCallback callBack) {
        if (mContext == null) {
            if (callBack != null)
                callBack.onFailed(-1, "context is null");
            return;
        }

        String pkgName = "com.asus.msa.SupplementaryDID";

        try {
            mContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setAction("com.asus.msa.action.ACCESS_DID");
        ComponentName cn = new ComponentName("com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService");
        intent.setComponent(cn);

        // A false return means the service could not be bound, so control drops to the failure
        // callback without waiting.
        if (mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            try {
                // Blocks with no timeout until onServiceConnected puts the binder. Because the
                // main thread delivers that callback, getID must not run on the main thread.
                IBinder iBinder = linkedBlockingQueue.take();
                String asusid = (new ASUSIDInterface.ASUSID(iBinder)).getID();

                if (callBack != null)
                    callBack.onSuccess(asusid);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Unbinds on both success and error. After an error, control continues to the
                // onFailed call below.
                mContext.unbindService(serviceConnection);
            }
        }

        if (callBack != null)
            callBack.onFailed(-1, "get asusid failed");
    }
}
