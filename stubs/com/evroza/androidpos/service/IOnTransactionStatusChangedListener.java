// Stand-in for the Nexi payment service's AIDL callback (the service app and its AIDL are not served):
// the interface as the AIDL compiler writes it, with its Stub and Proxy.
package com.evroza.androidpos.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnTransactionStatusChangedListener extends IInterface {
    void onStatusChanged(long transactionUid, int status, byte[] transactionResultBin,
                         byte[] referencedTransactionResultBin) throws RemoteException;

    abstract class Stub extends Binder implements IOnTransactionStatusChangedListener {
        static final String DESCRIPTOR = "com.evroza.androidpos.service.IOnTransactionStatusChangedListener";
        static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnTransactionStatusChangedListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOnTransactionStatusChangedListener) return (IOnTransactionStatusChangedListener) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onStatusChanged) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            onStatusChanged(data.readLong(), data.readInt(), data.createByteArray(), data.createByteArray());
            return true;
        }

        private static class Proxy implements IOnTransactionStatusChangedListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onStatusChanged(long transactionUid, int status, byte[] transactionResultBin,
                                        byte[] referencedTransactionResultBin) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(transactionUid);
                    data.writeInt(status);
                    data.writeByteArray(transactionResultBin);
                    data.writeByteArray(referencedTransactionResultBin);
                    remote.transact(TRANSACTION_onStatusChanged, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
