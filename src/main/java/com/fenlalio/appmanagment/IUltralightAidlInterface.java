/*
 * Carries device-style operations across Binder: opening and closing, a timed detect, authority
 * over a byte array, page-indexed block reads and writes, and a raw byte-array command exchange.
 * Stub.asInterface gives callers either the local Stub or a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends a fixed transaction code, then reads the
 * status and the result. Stub.onTransact decodes the same code, reads the arguments in the same
 * order and calls the concrete implementation. A static fallback, set once through setDefaultImpl,
 * is shared by every Proxy.
 */
package com.fenlalio.appmanagment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUltralightAidlInterface extends IInterface {
    int authority(byte[] uid) throws RemoteException;

    void close() throws RemoteException;

    boolean detect(long timeout) throws RemoteException;

    byte[] exchangeCmd(byte[] cmd) throws RemoteException;

    void open() throws RemoteException;

    byte[] readBlock(byte pageIndex) throws RemoteException;

    int writeBlock(byte pageIndex, byte[] data) throws RemoteException;

    /**
     * Subclasses supply the seven operations; the Stub only turns incoming transactions into calls
     * on them.
     */
    abstract class Stub extends Binder implements IUltralightAidlInterface {
        private static final String DESCRIPTOR = "com.fenlalio.appmanagment.IUltralightAidlInterface";
        /**
         * These codes, 1 to 7, must equal the literal codes that onTransact compares and that the
         * Proxy methods send; changing only one side breaks the call.
         */
        static final int TRANSACTION_authority = 4;
        static final int TRANSACTION_close = 2;
        static final int TRANSACTION_detect = 3;
        static final int TRANSACTION_exchangeCmd = 7;
        static final int TRANSACTION_open = 1;
        static final int TRANSACTION_readBlock = 5;
        static final int TRANSACTION_writeBlock = 6;

        /**
         * attachInterface registers this object under the descriptor, which lets asInterface
         * return it directly within the same process.
         */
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
        public static IUltralightAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IUltralightAidlInterface)) {
                return new Proxy(binder);
            }
            return (IUltralightAidlInterface) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Nested ifs map the codes: 1 open, 2 close, 3 detect, 4 authority, 5 readBlock, 6
            // writeBlock and 7 exchangeCmd, while any other code goes to Binder's onTransact. Each
            // branch checks the interface token first and writes the no-exception status before
            // any result, which is the order the Proxy reads them in.
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                open();
                reply.writeNoException();
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                close();
                reply.writeNoException();
            } else if (code != 3) {
                if (code == 4) {
                    data.enforceInterface(DESCRIPTOR);
                    int authority = authority(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(authority);
                } else if (code != 5) {
                    if (code == 6) {
                        data.enforceInterface(DESCRIPTOR);
                        // The page byte is read before the array because the Proxy writes them in
                        // that order; swapping either side would misread both values.
                        byte pageIndex = data.readByte();
                        byte[] blockData = data.createByteArray();
                        int writeBlock = writeBlock(pageIndex, blockData);
                        reply.writeNoException();
                        reply.writeInt(writeBlock);
                        // Codes 6 and 7 return here; the other handled codes fall through to the
                        // shared return true at the end.
                        return true;
                    } else if (code == 7) {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] cmd = data.createByteArray();
                        byte[] exchangeCmd = exchangeCmd(cmd);
                        reply.writeNoException();
                        reply.writeByteArray(exchangeCmd);
                        return true;
                    } else {
                        return super.onTransact(code, data, reply, flags);
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    byte pageIndex = data.readByte();
                    byte[] readBlock = readBlock(pageIndex);
                    reply.writeNoException();
                    reply.writeByteArray(readBlock);
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                // The timeout is read as a long to match the Proxy's writeLong.
                long timeout = data.readLong();
                boolean detect = detect(timeout);
                reply.writeNoException();
                // The boolean travels as an int, 1 or 0, and the Proxy treats any nonzero value as
                // true.
                reply.writeInt(detect ? 1 : 0);
            }
            return true;
        }

        private static class Proxy implements IUltralightAidlInterface {
            /**
             * Static, so a single fallback is shared by every Proxy of this interface; only
             * setDefaultImpl writes it.
             */
            public static IUltralightAidlInterface sDefaultImpl;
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

            public void open() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The fallback runs only when transact returns false and a fallback was set.
                    // Otherwise readException rethrows any exception the remote side wrote, and
                    // every method below follows the same pattern.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().open();
                } finally {
                    // Both parcels are recycled here on every path, including a thrown exception
                    // or a fallback call.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().close();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean detect(long timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timeout);
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // result starts false, so a reply int of 1 gives true and 0 leaves it
                        // false.
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    boolean detect = Stub.getDefaultImpl().detect(timeout);
                    return detect;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int authority(byte[] uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null uid passes through, because writeByteArray encodes null and
                    // createByteArray on the far side restores it as null.
                    data.writeByteArray(uid);
                    int result = 0;
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().authority(uid);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public byte[] readBlock(byte pageIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(pageIndex);
                    byte[] block = null;
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createByteArray builds a new array from the reply, so a null written by
                        // the remote side comes back as null.
                        block = reply.createByteArray();
                    } else {
                        block = Stub.getDefaultImpl().readBlock(pageIndex);
                    }
                    return block;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int writeBlock(byte pageIndex, byte[] blockData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(pageIndex);
                    data.writeByteArray(blockData);
                    int result = 0;
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readInt();
                    } else {
                        result = Stub.getDefaultImpl().writeBlock(pageIndex, blockData);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public byte[] exchangeCmd(byte[] cmd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(cmd);
                    byte[] response = null;
                    // Command and response are opaque byte arrays here, copied through the parcels
                    // without interpretation in either direction.
                    if (this.mRemote.transact(7, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        response = reply.createByteArray();
                    } else {
                        response = Stub.getDefaultImpl().exchangeCmd(cmd);
                    }
                    return response;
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
        public static boolean setDefaultImpl(IUltralightAidlInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IUltralightAidlInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose void methods do nothing and whose other methods return 0, false
     * or null; it can serve as the fallback for setDefaultImpl.
     */
    class Default implements IUltralightAidlInterface {
        @Override
        public int authority(byte[] uid) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void open() throws RemoteException {

        }

        @Override
        public void close() throws RemoteException {

        }

        @Override
        public boolean detect(long timeout) throws RemoteException {
            return false;
        }

        @Override
        public byte[] readBlock(byte pageIndex) throws RemoteException {
            return null;
        }

        @Override
        public int writeBlock(byte pageIndex, byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public byte[] exchangeCmd(byte[] cmd) throws RemoteException {
            return null;
        }
    }
}
