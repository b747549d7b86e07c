/*
 * Defines the binder contract for a chip card reader service, covering reading a UID, reading eID
 * data for a string argument, opening the reader with a timeout value, exchanging APDU bytes and
 * closing the reader. Stub is the receiving side: onTransact decodes each incoming call by its
 * transaction code, runs the abstract method and writes the reply. Proxy is the calling side: it
 * writes the arguments in the same order, sends them through its IBinder and reads the result
 * back. asInterface picks a direct in-process object when one is registered and a Proxy otherwise.
 * A static fallback implementation, set at most once with setDefaultImpl, takes over in Proxy
 * whenever transact returns false.
 */
package com.talnora.smartposapi.core.aidl.chipcardreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talnora.smartposapi.core.dto.cardreader.ApduResponse;
import com.talnora.smartposapi.core.dto.cardreader.CardOpenResult;
import com.talnora.smartposapi.core.dto.cardreader.CardReadResult;

public interface IChipCardReaderService extends IInterface {
    CardReadResult readUID() throws RemoteException;

    CardReadResult readEidData(String value) throws RemoteException;

    CardOpenResult openCardReader(long timeoutInMillis) throws RemoteException;

    ApduResponse sendAPDU(byte[] apduRequest, int requestLength, boolean isReaderChanged) throws RemoteException;

    void closeCardReader() throws RemoteException;

    abstract class Stub extends Binder implements IChipCardReaderService {
        /**
         * Proxy writes this token with writeInterfaceToken, and Stub checks it with
         * enforceInterface before reading any argument, so it must be identical on both sides or
         * every call is rejected.
         */
        private static final String DESCRIPTOR = "com.talnora.smartposapi.core.aidl.chipcardreader.IChipCardReaderService";
        /**
         * The calling and receiving sides must agree on each method's number; onTransact and Proxy
         * use these same values as literals, for example 4 for sendAPDU.
         */
        static final int TRANSACTION_closeCardReader = 5;
        static final int TRANSACTION_openCardReader = 3;
        static final int TRANSACTION_readEidData = 2;
        static final int TRANSACTION_readUID = 1;
        static final int TRANSACTION_sendAPDU = 4;

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface finds
         * it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. If the binder has a local IChipCardReaderService registered
         * under DESCRIPTOR, that object is returned and calls skip parceling. Any other binder is
         * wrapped in a Proxy that marshals each call through transact.
         */
        public static IChipCardReaderService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IChipCardReaderService)) {
                return new Proxy(iBinder);
            }
            return (IChipCardReaderService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each branch reads the arguments in exactly the order Proxy wrote them. A result is
         * written as writeNoException, then a presence int of 1 followed by the object's
         * writeToParcel data, or a lone 0 for null.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean isReaderChanged;
            // Code 1 (readUID) is handled in the else branch at the bottom; every other code goes
            // through this switch.
            if (code != 1) {
                switch (code) {
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    case 1598968902:
                        reply.writeString(DESCRIPTOR);
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        CardReadResult readEidData = readEidData(data.readString());
                        reply.writeNoException();
                        // Proxy reads this flag to decide whether to rebuild the object: a null
                        // result writes only 0, and the caller then gets null instead of an
                        // unpacked CardReadResult.
                        if (readEidData != null) {
                            reply.writeInt(1);
                            readEidData.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        CardOpenResult openCardReader = openCardReader(data.readLong());
                        reply.writeNoException();
                        if (openCardReader != null) {
                            reply.writeInt(1);
                            openCardReader.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 4:
                        data.enforceInterface(DESCRIPTOR);
                        // createByteArray reads the length-prefixed array that writeByteArray
                        // produced. requestLength arrives as a separate int and is passed on
                        // unchanged next to it.
                        byte[] apduRequest = data.createByteArray();
                        int requestLength = data.readInt();
                        // The boolean travels as an int, and any nonzero value counts as true;
                        // Proxy writes 1 for true and 0 for false.
                        if (data.readInt() != 0) {
                            isReaderChanged = true;
                        } else {
                            isReaderChanged = false;
                        }
                        ApduResponse sendAPDU = sendAPDU(apduRequest, requestLength, isReaderChanged);
                        reply.writeNoException();
                        if (sendAPDU != null) {
                            reply.writeInt(1);
                            sendAPDU.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        // closeCardReader returns nothing, so the reply carries only the
                        // no-exception header that Proxy consumes with readException.
                        closeCardReader();
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes this switch does not know, including ones outside 1 to 5, are left
                        // to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                CardReadResult readUID = readUID();
                reply.writeNoException();
                if (readUID != null) {
                    reply.writeInt(1);
                    readUID.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
        }

        /**
         * Each method obtains two pooled Parcels, writes the token and arguments, and calls
         * transact with flags 0, so the call blocks until the reply is filled. The finally block
         * recycles both Parcels on every path, including thrown exceptions and the fallback
         * return.
         */
        private static class Proxy implements IChipCardReaderService {
            /**
             * Static, so one fallback is shared by every Proxy instance; it is written only
             * through Stub.setDefaultImpl.
             */
            public static IChipCardReaderService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public CardReadResult readUID() throws RemoteException {
                CardReadResult cardReadResult;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote did not handle the code. In that
                    // case, if a fallback is registered, the call is delegated to it; otherwise
                    // the reply is read as usual.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readUID();
                    }
                    // readException rethrows an exception that the service reported. It must come
                    // before the presence int because Stub writes writeNoException first.
                    reply.readException();
                    // A reply of 1 followed by the object's data rebuilds a CardReadResult through
                    // its CREATOR; a reply of 0 returns null.
                    if (reply.readInt() != 0) {
                        cardReadResult = CardReadResult.CREATOR.createFromParcel(reply);
                    } else {
                        cardReadResult = null;
                    }
                    return cardReadResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CardReadResult readEidData(String value) throws RemoteException {
                CardReadResult cardReadResult;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readEidData(value);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        cardReadResult = CardReadResult.CREATOR.createFromParcel(reply);
                    } else {
                        cardReadResult = null;
                    }
                    return cardReadResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public CardOpenResult openCardReader(long timeoutInMillis) throws RemoteException {
                CardOpenResult cardOpenResult;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(timeoutInMillis);
                    if (!this.mRemote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().openCardReader(timeoutInMillis);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        cardOpenResult = CardOpenResult.CREATOR.createFromParcel(reply);
                    } else {
                        cardOpenResult = null;
                    }
                    return cardOpenResult;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ApduResponse sendAPDU(byte[] apduRequest, int requestLength, boolean isReaderChanged) throws RemoteException {
                ApduResponse apduResponse;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here (array, then requestLength, then a 1/0 flag for
                    // isReaderChanged) must match the reads in onTransact case 4. For example,
                    // passing true writes 1, which the service reads as nonzero and turns back
                    // into true.
                    data.writeByteArray(apduRequest);
                    data.writeInt(requestLength);
                    data.writeInt(isReaderChanged ? 1 : 0);
                    // The same fallback rule as the other methods, with the test inverted: the
                    // reply is read when transact succeeded or when no fallback is registered, and
                    // the fallback is used only when neither holds.
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            apduResponse = ApduResponse.CREATOR.createFromParcel(reply);
                        } else {
                            apduResponse = null;
                        }
                        return apduResponse;
                    }
                    return Stub.getDefaultImpl().sendAPDU(apduRequest, requestLength, isReaderChanged);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void closeCardReader() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // With no return value, a successful call only checks the reply for a remote
                    // exception.
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().closeCardReader();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Can succeed only once. With a fallback already set, any call throws
         * IllegalStateException, even with a null argument. With none set, null returns false and
         * leaves the slot empty, while a non-null implementation is stored and true is returned.
         */
        public static boolean setDefaultImpl(IChipCardReaderService iChipCardReaderService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iChipCardReaderService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iChipCardReaderService;
                return true;
            }
        }

        public static IChipCardReaderService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A do-nothing implementation: asBinder and every query return null and closeCardReader has no
     * effect, which makes it a possible argument to setDefaultImpl.
     */
    class Default implements IChipCardReaderService {
        public IBinder asBinder() {
            return null;
        }

        public void closeCardReader() throws RemoteException {
        }

        public CardOpenResult openCardReader(long timeoutInMillis) throws RemoteException {
            return null;
        }

        public CardReadResult readEidData(String value) throws RemoteException {
            return null;
        }

        public CardReadResult readUID() throws RemoteException {
            return null;
        }

        public ApduResponse sendAPDU(byte[] apduRequest, int requestLength, boolean isReaderChanged) throws RemoteException {
            return null;
        }
    }
}
