/*
 * Gets the OAID from a system identifier service by binding with SERVICE_ACTION to
 * SERVICE_PACKAGE_NAME. getOaid stores the callback, starts the bind and returns at once. The
 * result arrives later in IdentifierServiceConnection.onServiceConnected, which queries the AIDL
 * stub, reports to the callback and then unbinds, clearing the instance's state.
 */
package com.zeus.oaid.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zeus.oaid.OnOaidCallback;
import com.zeus.oaid.interfaces.OpenDeviceIdentifierService;

public class HmsDeviceHelper {

    private static final String SERVICE_PACKAGE_NAME = "com.huawei.hwid";
    private static final String SERVICE_ACTION = "com.uodis.opendevice.OPENIDS_SERVICE";

    private ServiceConnection mServiceConnection;
    private OpenDeviceIdentifierService mService;
    private OnOaidCallback mCallback;
    private Context mContext;

    public HmsDeviceHelper(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext();
        }
    }

    private boolean bindService() {
        if (this.mContext == null) {
            return false;
        }

        this.mServiceConnection = new IdentifierServiceConnection();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE_NAME);
        return this.mContext.bindService(intent, this.mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Also nulls mContext and mCallback, which makes the helper single-use: a later getOaid fails
     * with "context is null".
     */
    private void unbindService() {
        if (mContext != null && mServiceConnection != null) {
            mContext.unbindService(this.mServiceConnection);
            this.mService = null;
            this.mContext = null;
            this.mCallback = null;
        }
    }

    /**
     * The bind is attempted only when a callback exists to report to, so a null callBack makes
     * this a no-op.
     */
    public void getOaid(OnOaidCallback callBack) {
        if (mContext == null) {
            if (callBack != null)
                callBack.onFailed(-1, "context is null");
            return;
        }

        boolean bound = false;
        try {
            if (callBack != null) {
                mCallback = callBack;
                bound = bindService();
            }
        } catch (Throwable ignored) {

        }
        // A successful bind reports later from the connection. A false return or a thrown error
        // reports failure immediately.
        if (callBack != null && !bound)
            callBack.onFailed(-1, "bind service failed");
    }

    /**
     * Reports to mCallback and unbinds in finally, so the connection is released whether the
     * stub's getOaid returns or throws.
     */
    private final class IdentifierServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = OpenDeviceIdentifierService.Stub.asInterface(service);
            if (mService != null) {
                try {
                    if (mCallback != null)
                        mCallback.onSuccess(mService.getOaid());
                } catch (RemoteException e) {
                    if (mCallback != null)
                        mCallback.onFailed(-1, e.getMessage());
                }  catch (Exception e) {
                    if (mCallback != null)
                        mCallback.onFailed(-1, e.getMessage());
                }  catch (Throwable e) {
                    if (mCallback != null)
                        mCallback.onFailed(-1, e.getMessage());
                } finally {
                    unbindService();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    }
}
