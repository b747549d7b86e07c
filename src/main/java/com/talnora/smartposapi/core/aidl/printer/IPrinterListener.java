/*
 * Defines a Binder callback interface that reports print outcomes: onPrintSuccess with one string
 * and onPrintError with two. The receiver extends Stub, whose onTransact unpacks each call. The
 * sender wraps the receiver's binder with asInterface and calls through Proxy, which parcels the
 * strings in the order Stub reads them. Both methods are void, yet each call still waits for a
 * reply, so exceptions thrown on the receiving side reach the sender.
 */
package com.talnora.smartposapi.core.aidl.printer;

import android.os.RemoteException;

public interface IPrinterListener extends android.os.IInterface {
    void onPrintError(java.lang.String value, java.lang.String value2) throws RemoteException;

    void onPrintSuccess(java.lang.String value) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements IPrinterListener {
        private static final java.lang.String DESCRIPTOR = "com.talnora.smartposapi.core.aidl.printer.IPrinterListener";
        /**
         * onTransact and the Proxy methods match codes 1 and 2 as literals, so any change here
         * must be made there too.
         */
        static final int TRANSACTION_onPrintError = 2;
        static final int TRANSACTION_onPrintSuccess = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPrinterListener asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // Returns the local listener when it lives in this process; otherwise calls go through
            // a Proxy.
            android.os.IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IPrinterListener)) {
                return new Proxy(iBinder);
            }
            return (IPrinterListener) localInterface;
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            // Each branch checks the token, reads the strings in the order Proxy wrote them, calls
            // the handler, then writes the no-exception header; no result follows since both
            // callbacks are void.
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                onPrintSuccess(data.readString());
                reply.writeNoException();
                return true;
            }
            if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                // Left-to-right argument evaluation makes the first string value and the second
                // value2.
                onPrintError(data.readString(), data.readString());
                reply.writeNoException();
                return true;
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPrinterListener {
            /**
             * Fallback listener shared across the process, set at most once through
             * Stub.setDefaultImpl.
             */
            public static IPrinterListener sDefaultImpl;
            private android.os.IBinder mRemote;

            @Override // android.os.IInterface
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            Proxy(android.os.IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // com.talnora.smartposapi.core.aidl.printer.IPrinterListener
            public void onPrintSuccess(java.lang.String value) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(value);
                    // If the receiver handles the code, or no fallback exists, any remote
                    // exception is rethrown. Only an unhandled code with a fallback set sends the
                    // callback to the fallback locally.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onPrintSuccess(value);
                    }
                } finally {
                    // Both pooled parcels are returned even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.talnora.smartposapi.core.aidl.printer.IPrinterListener
            public void onPrintError(java.lang.String value, java.lang.String value2) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(value);
                    data.writeString(value2);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onPrintError(value, value2);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A second call throws while a fallback is set; null is refused with false.
         */
        public static boolean setDefaultImpl(IPrinterListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IPrinterListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Both callbacks ignore their arguments, and asBinder returns null.
     */
    public static class Default implements IPrinterListener {
        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override // com.talnora.smartposapi.core.aidl.printer.IPrinterListener
        public void onPrintError(java.lang.String value, java.lang.String value2) throws RemoteException {
        }

        @Override // com.talnora.smartposapi.core.aidl.printer.IPrinterListener
        public void onPrintSuccess(java.lang.String value) throws RemoteException {
        }
    }
}
