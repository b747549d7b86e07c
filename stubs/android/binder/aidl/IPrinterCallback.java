// Stand-in for the Castles printer service's AIDL callback (the device service is not served):
// the interface as the AIDL compiler writes it, with its Stub and Proxy.
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback side of one binder call: Proxy writes the response length, the command id and the
 * buffer into a Parcel after the descriptor token and transacts, and Stub.onTransact checks the
 * token, reads the same three values in that order and calls onPrintBuffer.
 */
public interface IPrinterCallback extends IInterface {
    void onPrintBuffer(int respLen, int cmdId, byte[] respBuf) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterCallback {
        static final String DESCRIPTOR = "android.binder.aidl.IPrinterCallback";
        static final int TRANSACTION_onPrintBuffer = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinterCallback) return (IPrinterCallback) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onPrintBuffer) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            onPrintBuffer(data.readInt(), data.readInt(), data.createByteArray());
            if (reply != null) reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPrinterCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPrintBuffer(int respLen, int cmdId, byte[] respBuf) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(respLen);
                    data.writeInt(cmdId);
                    data.writeByteArray(respBuf);
                    remote.transact(TRANSACTION_onPrintBuffer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
