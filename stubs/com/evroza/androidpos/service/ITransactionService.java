// Stand-in for the Nexi payment service's AIDL (the service app and its AIDL are not served):
// the interface as the AIDL compiler writes it, with its Stub and Proxy.
package com.evroza.androidpos.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITransactionService extends IInterface {
    void startTransaction(long transactionUid, byte[] context, IOnTransactionStatusChangedListener listener,
                          int flags) throws RemoteException;

    abstract class Stub extends Binder implements ITransactionService {
        static final String DESCRIPTOR = "com.evroza.androidpos.service.ITransactionService";
        static final int TRANSACTION_startTransaction = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITransactionService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITransactionService) return (ITransactionService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_startTransaction) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            startTransaction(data.readLong(), data.createByteArray(),
                    IOnTransactionStatusChangedListener.Stub.asInterface(data.readStrongBinder()), data.readInt());
            if (reply != null) reply.writeNoException();
            return true;
        }

        private static class Proxy implements ITransactionService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startTransaction(long transactionUid, byte[] context, IOnTransactionStatusChangedListener listener,
                                         int flags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(transactionUid);
                    data.writeByteArray(context);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    data.writeInt(flags);
                    remote.transact(TRANSACTION_startTransaction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
