package com.zeus.oaid.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import com.zeus.oaid.OnOaidCallback;

/**
 * The makers' id services that answer through a bound binder (OPPO/OnePlus, Samsung, Lenovo,
 * ZTE/MSA): bindAndRead binds the maker's service, the id is read in onServiceConnected and the
 * binding released, as in HmsDeviceHelper. A failed bind or an empty binder reports onFailed.
 */
abstract class ServiceDeviceHelper {

    Context mContext;
    /**
     * One pending request per instance: a second call before the connection replaces the first
     * callback.
     */
    private OnOaidCallback mCallback;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Called on the main thread, so readOaid's binder call runs there; the callback is
            // taken and cleared so the field is free for a new request.
            OnOaidCallback callback = mCallback;
            mCallback = null;
            try {
                if (service == null) {
                    callback.onFailed(-1, "service binder is null");
                } else {
                    callback.onSuccess(readOaid(service));
                }
            } catch (Throwable e) {
                callback.onFailed(-1, e.getMessage());
            } finally {
                // Unbound in finally so the binding is released even when reading throws.
                mContext.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    ServiceDeviceHelper(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    abstract Intent getServiceIntent();

    abstract String readOaid(IBinder binder) throws Exception;

    void bindAndRead(OnOaidCallback callBack) {
        if (mContext == null) {
            if (callBack != null)
                callBack.onFailed(-1, "context is null");
            return;
        }
        // Without a callback nobody could receive the answer, so nothing is bound.
        if (callBack == null) {
            return;
        }
        mCallback = callBack;
        boolean bound = false;
        try {
            // A thrown exception, such as a SecurityException, counts as not bound.
            bound = mContext.bindService(getServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable ignored) {
        }
        if (!bound) {
            mCallback = null;
            callBack.onFailed(-1, "bind service failed");
        }
    }

    /**
     * One call on the service's binder: the interface token, the string arguments, then the
     * string it answers.
     */
    static String transactForString(IBinder binder, String descriptor, int code, String... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The service checks this token against its own interface name.
            data.writeInterfaceToken(descriptor);
            for (String arg : args) {
                data.writeString(arg);
            }
            // Flags 0 means a two-way call that waits for the reply.
            binder.transact(code, data, reply, 0);
            // The reply starts with the exception header, so this must come before readString; it
            // rethrows a remote failure.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
