/*
 * Binder IPC contract for a printer service: print a line of bytes, feed paper, read status,
 * temperature and heat level, and get or set configuration items. On the service side a Stub
 * subclass implements the methods, and onTransact unpacks each incoming Parcel by transaction code
 * and calls them; on the client side asInterface wraps a remote IBinder in Proxy, which packs the
 * arguments, transacts and reads the reply. Both sides must write and read fields in the same
 * order, under the same descriptor and codes. Int array arguments are out-parameters: only their
 * length travels to the service, which fills a fresh array and sends it back.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrinterAPI extends IInterface
{
    /**
     * pnArgs is filled by the service for item nConfigItem; only its length is sent, so whatever
     * it holds on entry is not transmitted.
     */
    int PrinterGetConfig(int nConfigItem, int[] pnArgs) throws RemoteException;

    int PrinterSetConfig(int nConfigItem, int lData) throws RemoteException;

    /**
     * Like printGetTemperature, the caller passes an array of the length it wants back and the
     * service fills it.
     */
    int printGetHeatLevel(int[] level) throws RemoteException;

    int printGetTemperature(int[] DegreeCentigrade) throws RemoteException;

    /**
     * The bytes travel as one byte array; a null array is written as null and the Stub's
     * createByteArray hands null to the service.
     */
    int printLineEx(byte[] PrintData) throws RemoteException;

    int printRoll(int lines) throws RemoteException;

    /**
     * Unlike the int-returning setters, this and printSetWorkTime return nothing, so the reply
     * carries only the exception header.
     */
    void printSetHeatLevel(int level) throws RemoteException;

    int printSetOverheatThreshold(int temperature) throws RemoteException;

    void printSetWorkTime(int step, int time) throws RemoteException;

    int printStatus() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IPrinterAPI
    {
        /**
         * The same string names the interface in attachInterface, in queryLocalInterface, and in
         * the token each Proxy call writes and each Stub case enforces; a mismatch makes
         * enforceInterface reject the call with a SecurityException.
         */
        private static final String DESCRIPTOR = "android.binder.aidl.IPrinterAPI";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub()
        {
            // Registers this object under the descriptor so queryLocalInterface on it returns the
            // object itself, letting same-process callers skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.binder.aidl.IPrinterAPI interface,
         * generating a proxy if needed.
         */
        public static IPrinterAPI asInterface(IBinder obj)
        {
            // A null binder yields null, so callers must check the result before use.
            if ((obj == null))
            {
                return null;
            }
            // In the same process the binder is this Stub itself and is returned directly;
            // otherwise queryLocalInterface gives null and the binder is wrapped in a Proxy that
            // marshals each call.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPrinterAPI)))
            {
                return ((IPrinterAPI) iin);
            }
            return new IPrinterAPI.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Holds the out-array in whichever case needs one; it is local to this call, so
            // nothing carries over between transactions.
            int[] _arg1;
            switch (code)
            {
                // Answers the framework's descriptor query without a token check, since callers
                // use it to learn which interface the binder serves.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_printLineEx:
                {
                    // Checks the token the Proxy wrote first; every read after it must follow the
                    // Proxy's write order exactly.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    int _result = this.printLineEx(_arg0);
                    // The exception header goes before the result because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printRoll:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _result = this.printRoll(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printGetTemperature:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Only a length arrives, not contents: a client array of length 1 sends 1 and
                    // the service gets a new int[1] to fill, while -1, sent for a null client
                    // array, gives null.
                    int _arg0_length = data.readInt();
                    if (_arg0_length < 0)
                    {
                        _arg1 = null;
                    }
                    else
                    {
                        _arg1 = new int[_arg0_length];
                    }
                    int _result = this.printGetTemperature(_arg1);
                    reply.writeNoException();
                    // The result is written before the array, matching the Proxy's readInt then
                    // readIntArray order.
                    reply.writeInt(_result);
                    reply.writeIntArray(_arg1);
                    return true;
                }
                case TRANSACTION_printStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.printStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printSetWorkTime:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    // Named _arg1_ so it does not clash with the int array _arg1 declared above
                    // the switch.
                    int _arg1_;
                    _arg1_ = data.readInt();
                    this.printSetWorkTime(_arg0, _arg1_);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printSetHeatLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.printSetHeatLevel(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_printSetOverheatThreshold:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _result = this.printSetOverheatThreshold(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printGetHeatLevel:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_length = data.readInt();
                    if (_arg0_length < 0)
                    {
                        _arg1 = null;
                    }
                    else
                    {
                        _arg1 = new int[_arg0_length];
                    }
                    int _result = this.printGetHeatLevel(_arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(_arg1);
                    return true;
                }
                case TRANSACTION_PrinterGetConfig:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    // Here the array length follows the config item number, the order in which the
                    // Proxy writes them.
                    int _arg1_length = data.readInt();
                    if (_arg1_length < 0)
                    {
                        _arg1 = null;
                    }
                    else
                    {
                        _arg1 = new int[_arg1_length];
                    }
                    int _result = this.PrinterGetConfig(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeIntArray(_arg1);
                    return true;
                }
                case TRANSACTION_PrinterSetConfig:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1_;
                    _arg1_ = data.readInt();
                    int _result  = this.PrinterSetConfig(_arg0, _arg1_);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled above, including any this interface does not define, go to
            // Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side view of a remote service; each method obtains two Parcels, writes the token
         * and arguments, blocks in transact with flags 0 (a two-way call), then reads the reply.
         */
        private static class Proxy implements IPrinterAPI
        {
            /**
             * Static and shared by all proxies; set through Stub.setDefaultImpl and consulted only
             * when transact returns false.
             */
            public static IPrinterAPI sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public int printLineEx(byte[] PrintData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(PrintData);
                    // transact returns false when the remote side did not handle the code; then,
                    // if a default implementation is set, the call is redirected to it, and
                    // otherwise the code goes on to read the reply as usual.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printLineEx, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().printLineEx(PrintData);
                    }
                    // readException rethrows any exception the service reported, before the result
                    // is read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    // The finally block recycles both Parcels on every exit, including the early
                    // return through the default implementation and any thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int printRoll(int lines) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(lines);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printRoll, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().printRoll(lines);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int printGetTemperature(int[] DegreeCentigrade) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is sent as length -1, which the Stub turns back into null.
                    if (DegreeCentigrade == null)
                    {
                        _data.writeInt(-1);
                    }
                    else
                    {
                        _data.writeInt(DegreeCentigrade.length);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printGetTemperature, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().printGetTemperature(DegreeCentigrade);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // Copies the returned values into the caller's own array in place, so the
                    // caller sees them through DegreeCentigrade; the length the service writes
                    // back must match that array's length.
                    _reply.readIntArray(DegreeCentigrade);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int printStatus() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printStatus, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().printStatus();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void printSetWorkTime(int step, int time)throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(step);
                    _data.writeInt(time);
                    // The reply carries no value, but readException still runs so that
                    // service-side exceptions reach the caller.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printSetWorkTime, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        getDefaultImpl().printSetWorkTime(step, time);
                        return;
                    }
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void printSetHeatLevel(int level) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printSetHeatLevel, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        getDefaultImpl().printSetHeatLevel(level);
                        return;
                    }
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int printSetOverheatThreshold(int temperature) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(temperature);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printSetOverheatThreshold, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().printSetOverheatThreshold(temperature);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int printGetHeatLevel(int[] level) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (level == null)
                    {
                        _data.writeInt(-1);
                    }
                    else
                    {
                        _data.writeInt(level.length);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_printGetHeatLevel, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().printGetHeatLevel(level);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // As in printGetTemperature, the service's values land in the caller's array
                    // in place.
                    _reply.readIntArray(level);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int PrinterGetConfig(int nConfigItem,int[] pnArgs) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The item number is written before the array length, the order the Stub reads
                    // them in.
                    _data.writeInt(nConfigItem);
                    if (pnArgs == null)
                    {
                        _data.writeInt(-1);
                    }
                    else
                    {
                        _data.writeInt(pnArgs.length);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_PrinterGetConfig, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().PrinterGetConfig(nConfigItem, pnArgs);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readIntArray(pnArgs);
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int PrinterSetConfig(int nConfigItem,int lData) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(nConfigItem);
                    _data.writeInt(lData);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_PrinterSetConfig, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().PrinterSetConfig(nConfigItem, lData);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION; the Stub's switch and the Proxy's transact
         * calls both use these constants, so a client and a service must share the same numbering.
         */
        static final int TRANSACTION_printLineEx = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_printRoll = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_printGetTemperature = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_printStatus = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_printSetWorkTime = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_printSetHeatLevel = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_printSetOverheatThreshold = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_printGetHeatLevel = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_PrinterGetConfig = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_PrinterSetConfig = (IBinder.FIRST_CALL_TRANSACTION + 9);

        /**
         * A null impl also returns false and leaves the slot empty, so a later non-null call can
         * still succeed.
         */
        public static boolean setDefaultImpl(IPrinterAPI impl)
        {
            // The default implementation can only be set once.
            if (Stub.Proxy.sDefaultImpl != null)
            {
                return false;
            }
            if (impl != null)
            {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl succeeds; each Proxy method checks for that before
         * falling back.
         */
        public static IPrinterAPI getDefaultImpl()
        {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation in which every method does nothing: int methods return 0, the void setters
     * have empty bodies, out arrays are left untouched, and asBinder gives null, so it has no
     * binder to send; it can be handed to setDefaultImpl as a fallback.
     */
    class Default implements IPrinterAPI
    {

        @Override
        public int printLineEx(byte[] PrintData) throws RemoteException
        {
            return 0;
        }

        @Override
        public int printRoll(int lines) throws RemoteException
        {
            return 0;
        }

        @Override
        public int printGetTemperature(int[] DegreeCentigrade) throws RemoteException
        {
            return 0;
        }

        @Override
        public int printStatus() throws RemoteException
        {
            return 0;
        }

        @Override
        public void printSetWorkTime(int step, int time) throws RemoteException
        {

        }

        @Override
        public void printSetHeatLevel(int level) throws RemoteException
        {

        }

        @Override
        public int printSetOverheatThreshold(int temperature) throws RemoteException
        {
            return 0;
        }

        @Override
        public int printGetHeatLevel(int[] level) throws RemoteException
        {
            return 0;
        }


        @Override
        public int PrinterGetConfig(int nConfigItem,int[] pnArgs) throws RemoteException
        {
            return 0;
        }

        @Override
        public int PrinterSetConfig(int nConfigItem,int lData) throws RemoteException
        {
            return 0;
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }
}
