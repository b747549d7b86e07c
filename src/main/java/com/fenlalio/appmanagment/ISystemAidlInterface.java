/*
 * Carries one call, a string in and an IBinder out, across Binder. Stub.asInterface gives callers
 * either the local Stub or a Proxy. The Proxy writes the interface token and the string into a
 * Parcel and sends code 1, and Stub.onTransact reads them in that order and replies with the
 * binder. One static fallback, set once through setDefaultImpl, serves every Proxy.
 */
package com.fenlalio.appmanagment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemAidlInterface extends IInterface {
    IBinder getManager(String name) throws RemoteException;

    abstract class Stub extends Binder implements ISystemAidlInterface {
        private static final String DESCRIPTOR = "com.fenlalio.appmanagment.ISystemAidlInterface";
        static final int TRANSACTION_getManager = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder gives null. A binder whose Stub registered this descriptor in the same
         * process comes back as itself, and any other binder is wrapped in a Proxy.
         */
        public static ISystemAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ISystemAidlInterface)) {
                return new Proxy(binder);
            }
            return (ISystemAidlInterface) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // Throws unless the parcel starts with the token the Proxy wrote, so the string is
                // read only from a request for this interface.
                data.enforceInterface(DESCRIPTOR);
                IBinder manager = getManager(data.readString());
                reply.writeNoException();
                // The Proxy calls readException before readStrongBinder, so the no-exception
                // status must be written first.
                reply.writeStrongBinder(manager);
                return true;
            }
        }

        private static class Proxy implements ISystemAidlInterface {
            public static ISystemAidlInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public IBinder getManager(String name) throws RemoteException {
                IBinder manager;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    // The fallback runs only when transact returns false and a fallback was set.
                    // Otherwise readException rethrows any exception the remote side wrote.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        manager = reply.readStrongBinder();
                    } else {
                        manager = Stub.getDefaultImpl().getManager(name);
                    }
                    return manager;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null impl returns false and leaves the slot empty; any call after a successful one
         * throws.
         */
        public static boolean setDefaultImpl(ISystemAidlInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static ISystemAidlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation that returns null from both methods and can serve as the fallback for
     * setDefaultImpl.
     */
    class Default implements ISystemAidlInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public IBinder getManager(String name) throws RemoteException {
            return null;
        }
    }
}
