/*
 * Defines a Binder interface for NFC card operations: reading a card UID, reading and writing data
 * given as strings, and reading and writing Mifare sectors. It also carries those calls between
 * processes. A caller turns an IBinder into an INfcService with Stub.asInterface. That yields
 * either the in-process implementation or a Proxy that packs arguments into a Parcel and sends
 * them as a numbered transaction. On the service side Stub.onTransact unpacks the Parcel in the
 * same order, calls the concrete method and writes the result back. Both sides must agree on the
 * descriptor, the transaction numbers and the field order, or calls fail or misread data.
 */
package com.talnora.smartposapi.core.aidl.nfc;

import android.os.RemoteException;

public interface INfcService extends android.os.IInterface {
    /**
     * Unlike the other four methods, which return CardReadResult, this one returns a
     * sector-specific result, so both Stub and Proxy parcel it with
     * CardReadResultMifareSector.CREATOR.
     */
    com.talnora.smartposapi.core.dto.cardreader.CardReadResultMifareSector readMifareSectors(com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest mifareSectorRequest) throws RemoteException;

    com.talnora.smartposapi.core.dto.cardreader.CardReadResult readNfcData(java.lang.String value) throws RemoteException;

    com.talnora.smartposapi.core.dto.cardreader.CardReadResult readNfcUID() throws RemoteException;

    com.talnora.smartposapi.core.dto.cardreader.CardReadResult writeMifareSectors(com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest mifareSectorRequest) throws RemoteException;

    com.talnora.smartposapi.core.dto.cardreader.CardReadResult writeNfcData(java.lang.String value, java.lang.String value2) throws RemoteException;

    /**
     * The service side extends this class and implements the five methods, giving a Binder that
     * remote callers reach through onTransact.
     */
    public static abstract class Stub extends android.os.Binder implements INfcService {
        /**
         * Every Proxy call writes this as its interface token and enforceInterface in onTransact
         * checks it; attachInterface also registers it as the key for queryLocalInterface lookups.
         */
        private static final java.lang.String DESCRIPTOR = "com.talnora.smartposapi.core.aidl.nfc.INfcService";
        /**
         * onTransact and the Proxy methods compare and send the literal values 1 to 5, so any
         * change to these numbers must be made in both places as well.
         */
        static final int TRANSACTION_readMifareSectors = 4;
        static final int TRANSACTION_readNfcData = 2;
        static final int TRANSACTION_readNfcUID = 1;
        static final int TRANSACTION_writeMifareSectors = 5;
        static final int TRANSACTION_writeNfcData = 3;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process finds it
            // and calls go straight to it without parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process
         * and implements INfcService, and otherwise a new Proxy wrapping the binder.
         */
        public static INfcService asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof INfcService)) {
                return new Proxy(iBinder);
            }
            return (INfcService) localInterface;
        }

        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest request;
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != 5) {
                                // Lets a client ask which interface this binder implements.
                                if (code == INTERFACE_TRANSACTION) {
                                    reply.writeString(DESCRIPTOR);
                                    return true;
                                }
                                return super.onTransact(code, data, reply, flags);
                            }
                            // enforceInterface throws SecurityException if the token at the front
                            // of the parcel is not DESCRIPTOR.
                            data.enforceInterface(DESCRIPTOR);
                            // A leading int marks whether a request follows: 0 means the caller
                            // passed null, so the implementation receives null rather than an
                            // empty request.
                            if (data.readInt() != 0) {
                                request = com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest.CREATOR.createFromParcel(data);
                            } else {
                                request = null;
                            }
                            com.talnora.smartposapi.core.dto.cardreader.CardReadResult writeResult = writeMifareSectors(request);
                            // Writes the no-exception header that the Proxy's readException
                            // consumes before it reads the result.
                            reply.writeNoException();
                            // The result goes out as a presence flag and then the object; flag 1
                            // given to writeToParcel is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
                            if (writeResult != null) {
                                reply.writeInt(1);
                                writeResult.writeToParcel(reply, 1);
                            } else {
                                reply.writeInt(0);
                            }
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            request = com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest.CREATOR.createFromParcel(data);
                        } else {
                            request = null;
                        }
                        // Same presence-flag decoding as code 5, but the reply carries a
                        // CardReadResultMifareSector.
                        com.talnora.smartposapi.core.dto.cardreader.CardReadResultMifareSector sectorResult = readMifareSectors(request);
                        reply.writeNoException();
                        if (sectorResult != null) {
                            reply.writeInt(1);
                            sectorResult.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString becomes
                    // value and the second becomes value2, matching the Proxy's write order.
                    com.talnora.smartposapi.core.dto.cardreader.CardReadResult writeDataResult = writeNfcData(data.readString(), data.readString());
                    reply.writeNoException();
                    if (writeDataResult != null) {
                        reply.writeInt(1);
                        writeDataResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // The single string is read straight after the token; a null written by the Proxy
                // comes back as null.
                com.talnora.smartposapi.core.dto.cardreader.CardReadResult readDataResult = readNfcData(data.readString());
                reply.writeNoException();
                if (readDataResult != null) {
                    reply.writeInt(1);
                    readDataResult.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            // Code 1 carries no arguments, so only the token is checked.
            data.enforceInterface(DESCRIPTOR);
            com.talnora.smartposapi.core.dto.cardreader.CardReadResult uidResult = readNfcUID();
            reply.writeNoException();
            if (uidResult != null) {
                reply.writeInt(1);
                uidResult.writeToParcel(reply, 1);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        /**
         * Used when the binder lives in another process; each method marshals its arguments,
         * blocks on transact and unmarshals the reply.
         */
        private static class Proxy implements INfcService {
            /**
             * Fallback implementation shared across the process, set once via Stub.setDefaultImpl
             * and consulted when transact reports that the code was not handled.
             */
            public static INfcService sDefaultImpl;
            private android.os.IBinder mRemote;

            @Override // android.os.IInterface
            public android.os.IBinder asBinder() {
                // Returns the wrapped remote binder rather than this object.
                return this.mRemote;
            }

            Proxy(android.os.IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
            public com.talnora.smartposapi.core.dto.cardreader.CardReadResult readNfcUID() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code; if a
                    // default implementation is set, the call is then served locally by it
                    // instead.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readNfcUID();
                    }
                    // Rethrows any exception the service reported before the result is read.
                    reply.readException();
                    // Mirrors the service's flag: nonzero means a CardReadResult follows, zero
                    // means the service returned null.
                    return reply.readInt() != 0 ? com.talnora.smartposapi.core.dto.cardreader.CardReadResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Parcels come from a shared pool, so both are returned in finally even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
            public com.talnora.smartposapi.core.dto.cardreader.CardReadResult readNfcData(java.lang.String value) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // value is written right after the token, where the stub reads it back.
                    data.writeString(value);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readNfcData(value);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? com.talnora.smartposapi.core.dto.cardreader.CardReadResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
            public com.talnora.smartposapi.core.dto.cardreader.CardReadResult writeNfcData(java.lang.String value, java.lang.String value2) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(value);
                    // Order matters: the stub reads value first and value2 second.
                    data.writeString(value2);
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().writeNfcData(value, value2);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? com.talnora.smartposapi.core.dto.cardreader.CardReadResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
            public com.talnora.smartposapi.core.dto.cardreader.CardReadResultMifareSector readMifareSectors(com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest mifareSectorRequest) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Writes the presence flag the stub expects: 1 followed by the request's own
                    // fields, or just 0 for null.
                    if (mifareSectorRequest != null) {
                        data.writeInt(1);
                        mifareSectorRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        // The fallback receives the original request object, not the parceled
                        // copy.
                        return Stub.getDefaultImpl().readMifareSectors(mifareSectorRequest);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? com.talnora.smartposapi.core.dto.cardreader.CardReadResultMifareSector.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
            public com.talnora.smartposapi.core.dto.cardreader.CardReadResult writeMifareSectors(com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest mifareSectorRequest) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (mifareSectorRequest != null) {
                        data.writeInt(1);
                        mifareSectorRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(5, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().writeMifareSectors(mifareSectorRequest);
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? com.talnora.smartposapi.core.dto.cardreader.CardReadResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A second call throws while a fallback is already set, whatever argument it is given;
         * null is ignored and reported with false.
         */
        public static boolean setDefaultImpl(INfcService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static INfcService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Every method, asBinder included, returns null, so it can stand in where an INfcService is
     * needed but no card operation should happen.
     */
    public static class Default implements INfcService {
        @Override // android.os.IInterface
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
        public com.talnora.smartposapi.core.dto.cardreader.CardReadResultMifareSector readMifareSectors(com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest mifareSectorRequest) throws RemoteException {
            return null;
        }

        @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
        public com.talnora.smartposapi.core.dto.cardreader.CardReadResult readNfcData(java.lang.String value) throws RemoteException {
            return null;
        }

        @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
        public com.talnora.smartposapi.core.dto.cardreader.CardReadResult readNfcUID() throws RemoteException {
            return null;
        }

        @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
        public com.talnora.smartposapi.core.dto.cardreader.CardReadResult writeMifareSectors(com.talnora.smartposapi.core.dto.cardreader.MifareSectorRequest mifareSectorRequest) throws RemoteException {
            return null;
        }

        @Override // com.talnora.smartposapi.core.aidl.nfc.INfcService
        public com.talnora.smartposapi.core.dto.cardreader.CardReadResult writeNfcData(java.lang.String value, java.lang.String value2) throws RemoteException {
            return null;
        }
    }
}
