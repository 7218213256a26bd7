package com.zeus.oaid.interfaces;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of Huawei's open device identifier service (com.huawei.hwid), which
 * HmsDeviceHelper binds to read the OAID.
 */
public interface OpenDeviceIdentifierService extends IInterface {

    String getOaid() throws RemoteException;

    /**
     * Holds only asInterface and the proxy. Nothing here implements the service itself.
     */
    abstract class Stub {

        private static final String DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService";
        private static final int TRANSACTION_GET_OAID = 1;

        /**
         * Null for a null binder; the service's own object when it lives in this process, else a
         * proxy that calls it through the binder.
         */
        public static OpenDeviceIdentifierService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // When the service lives in this process, its own object is returned and no parcels
            // are used.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OpenDeviceIdentifierService) {
                return (OpenDeviceIdentifierService) local;
            }
            // Any other binder, including one from another process, is wrapped, and every getOaid
            // becomes a transaction.
            return new Proxy(binder);
        }

        private static final class Proxy implements OpenDeviceIdentifierService {

            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must match the token the service expects, or it rejects the transaction.
                    data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_GET_OAID, data, reply, 0);
                    // A remote exception is rethrown here instead of being read as the OAID.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycled in finally so a throwing transact does not leak pooled parcels.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
