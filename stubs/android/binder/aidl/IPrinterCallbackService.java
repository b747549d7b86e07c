// Stand-in for the Castles printer callback service's AIDL (the device service is not served):
// the interface as the AIDL compiler writes it, with its Stub and Proxy.
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hands an IPrinterCallback across a binder: Proxy writes the callback's binder, or null for a
 * null callback, and Stub.onTransact turns it back into a callback with
 * IPrinterCallback.Stub.asInterface, so an in-process callback arrives as itself rather than as a
 * Proxy.
 */
public interface IPrinterCallbackService extends IInterface {
    void setCallback(IPrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterCallbackService {
        static final String DESCRIPTOR = "android.binder.aidl.IPrinterCallbackService";
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterCallbackService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinterCallbackService) return (IPrinterCallbackService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_setCallback) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            setCallback(IPrinterCallback.Stub.asInterface(data.readStrongBinder()));
            if (reply != null) reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPrinterCallbackService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setCallback(IPrinterCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_setCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
