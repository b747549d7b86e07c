/*
 * Defines a Binder IPC contract for reading a device's serial number, firmware version, battery,
 * memory, CPU, network and SIM data, and for adding, deleting or selecting an APN on a SIM chosen
 * by ICCID. Stub is the service side: an implementation extends it, and onTransact decodes each
 * incoming transaction code, calls the matching method and writes its result into the reply. Proxy
 * is the client side that asInterface returns for a remote binder. Each of its methods packs the
 * arguments into a Parcel, transacts with the same code and unpacks the reply. Both sides must
 * agree on the descriptor, the transaction numbers and the field order inside every parcel.
 * Default returns null from every method.
 */
package com.talnora.smartposapi.core.aidl.smartposinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.talnora.smartposapi.core.dto.Apn;
import com.talnora.smartposapi.core.dto.ApnStatus;
import com.talnora.smartposapi.core.dto.BatteryStatus;
import com.talnora.smartposapi.core.dto.CPUStats;
import com.talnora.smartposapi.core.dto.DeviceMode;
import com.talnora.smartposapi.core.dto.MemoryStats;
import com.talnora.smartposapi.core.dto.NetworkInfo;
import com.talnora.smartposapi.core.dto.Sim;

import java.util.List;

/**
 * Every method may throw RemoteException when it is reached through a Proxy, because the call
 * crosses a process boundary. A local Stub implementation is called directly.
 */
public interface ISmartPosInfoService extends IInterface
{

    String getSerialNumber() throws RemoteException;

    DeviceMode getDeviceMode() throws RemoteException;

    String getFirmwareVersion() throws RemoteException;

    BatteryStatus getBatteryStatus() throws RemoteException;

    MemoryStats getMemoryStats() throws RemoteException;

    CPUStats getCPUStats() throws RemoteException;

    NetworkInfo getNetworkInfo() throws RemoteException;

    /**
     * A null list from the service crosses the boundary as null, and an empty list arrives as an
     * empty list.
     */
    List<Sim> getSimData() throws RemoteException;

    /**
     * The ICCID selects the SIM. Either argument may be null and is delivered as null. The
     * returned ApnStatus may also be null, which is encoded as a 0 flag in the reply.
     */
    ApnStatus addSimApn(final String iccid, final Apn apnInfos)  throws RemoteException;

    ApnStatus deleteSimApn(final String iccid, final Apn apn) throws RemoteException;

    ApnStatus selectSimApn(final String iccid, final Apn apn) throws RemoteException;

    /**
     * Sent as a plain string list, so a null result on the service side arrives as null on the
     * client.
     */
    List<String> getSimSlotIds() throws RemoteException;

    /**
     * Service implementations extend this class and supply the interface methods. The constructor
     * registers the object so that asInterface in the same process finds it without building a
     * proxy.
     */
    public static abstract class Stub extends Binder implements ISmartPosInfoService
    {
        /**
         * Interface token written at the start of every request and checked by enforceInterface.
         * It is also the key used by attachInterface and queryLocalInterface, so the client and
         * the service must carry the same string.
         */
        private static final String DESCRIPTOR = "com.talnora.smartposapi.core.aidl.smartposinfo.ISmartPosInfoService";
        /**
         * Codes 1 to 12 are the wire identity of each method. Proxy sends the same numbers that
         * onTransact switches on, so renumbering only one side routes calls to the wrong method. A
         * new method needs the next free number.
         */
        static final int TRANSACTION_getSerialNumber = 1;
        static final int TRANSACTION_getDeviceMode = 2;
        static final int TRANSACTION_getFirmwareVersion = 3;
        static final int TRANSACTION_getBatteryStatus = 4;
        static final int TRANSACTION_getMemoryStats = 5;
        static final int TRANSACTION_getCPUStats = 6;
        static final int TRANSACTION_getNetworkInfo = 7;
        static final int TRANSACTION_getSimData = 8;
        static final int TRANSACTION_addSimApn = 9;
        static final int TRANSACTION_deleteSimApn = 10;
        static final int TRANSACTION_selectSimApn = 11;
        static final int TRANSACTION_getSimSlotIds = 12;

        public Stub()
        {
            // Registers this object as the local implementation for DESCRIPTOR, which lets
            // queryLocalInterface hand it back to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a binder from a service connection into a usable interface. Null gives null. A
         * binder owned by this process returns the Stub itself, so calls run directly without
         * parcels. Any other binder is wrapped in a new Proxy on each call.
         */
        public static ISmartPosInfoService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);

            // A local object registered under the same descriptor that does not implement this
            // interface fails the instanceof test and is treated like a remote binder.
            if (iInterface != null && (iInterface instanceof ISmartPosInfoService))
                return (ISmartPosInfoService) iInterface;
            else
                return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            // The Stub is itself the Binder object, so no separate binder exists.
            return this;
        }

        /**
         * Runs on a Binder thread in the service process. For each known code it checks the token,
         * reads the arguments in the order the Proxy wrote them, calls the implementation, then
         * writes the no-exception header followed by the result. If the implementation throws,
         * writeNoException is never reached.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Binder's built-in query for the interface name, answered with DESCRIPTOR alone
                // and no exception header.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getSerialNumber:
                    // Consumes the token written by writeInterfaceToken and rejects a parcel that
                    // names another interface. It must be the first read in every case.
                    data.enforceInterface(DESCRIPTOR);
                    String serial = this.getSerialNumber();
                    // The header must come before the value because Proxy calls readException
                    // before it reads the result.
                    reply.writeNoException();
                    reply.writeString(serial);
                    return true;

                case TRANSACTION_getDeviceMode:
                    data.enforceInterface(DESCRIPTOR);
                    DeviceMode dm = this.getDeviceMode();
                    reply.writeNoException();
                    // Parcelable results use a presence flag: 1 followed by the object's fields,
                    // or 0 alone for null. Proxy reads this flag to decide whether to call
                    // CREATOR.
                    if ((dm != null))
                    {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is
                        // being written as a return value rather than as an argument.
                        dm.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getFirmwareVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String firm = this.getFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(firm);
                    return true;

                // Same presence-flag layout as the device mode case; the battery, memory, CPU and
                // network cases below follow it too.
                case TRANSACTION_getBatteryStatus:
                    data.enforceInterface(DESCRIPTOR);
                    BatteryStatus bs = this.getBatteryStatus();
                    reply.writeNoException();
                    if ((bs != null))
                    {
                        reply.writeInt(1);
                        bs.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getMemoryStats:
                    data.enforceInterface(DESCRIPTOR);
                    MemoryStats ms = this.getMemoryStats();
                    reply.writeNoException();
                    if ((ms != null))
                    {
                        reply.writeInt(1);
                        ms.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getCPUStats:
                    data.enforceInterface(DESCRIPTOR);
                    CPUStats cpu = this.getCPUStats();
                    reply.writeNoException();
                    if ((cpu != null))
                    {
                        reply.writeInt(1);
                        cpu.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getNetworkInfo:
                    data.enforceInterface(DESCRIPTOR);
                    NetworkInfo ni = this.getNetworkInfo();
                    reply.writeNoException();
                    if ((ni != null))
                    {
                        reply.writeInt(1);
                        ni.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getSimData:
                    data.enforceInterface(DESCRIPTOR);
                    List<Sim> sims = this.getSimData();
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each Sim. A null list is
                    // written as a count of -1, which the client turns back into null.
                    reply.writeTypedList(sims);
                    return true;

                case TRANSACTION_addSimApn:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order Proxy.addSimApn wrote them: the ICCID
                    // string, the Apn presence flag, then the Apn fields when the flag is
                    // non-zero. A zero flag passes a null Apn to the implementation.
                    String iccid = data.readString();
                    Apn apn = null;
                    if (data.readInt() != 0)
                    {
                        // CREATOR reads the Apn fields from the current position, so this read
                        // must follow the flag and nothing may be read in between.
                        apn = Apn.CREATOR.createFromParcel(data);
                    }
                    ApnStatus apnStatus = this.addSimApn(iccid, apn);
                    reply.writeNoException();
                    if ((apnStatus != null))
                    {
                        reply.writeInt(1);
                        apnStatus.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_deleteSimApn:
                    data.enforceInterface(DESCRIPTOR);
                    // Same request layout as the addSimApn case: ICCID, then flag, then optional
                    // Apn.
                    String iccid2 = data.readString();
                    Apn apn2 = null;
                    if (data.readInt() != 0)
                    {
                        apn2 = Apn.CREATOR.createFromParcel(data);
                    }
                    ApnStatus deleteStatus = this.deleteSimApn(iccid2, apn2);
                    reply.writeNoException();
                    if ((deleteStatus != null))
                    {
                        reply.writeInt(1);
                        deleteStatus.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_selectSimApn:
                    data.enforceInterface(DESCRIPTOR);
                    // Same request layout as the addSimApn case.
                    String iccid3 = data.readString();
                    Apn apn3 = null;
                    if (data.readInt() != 0)
                    {
                        apn3 = Apn.CREATOR.createFromParcel(data);
                    }
                    ApnStatus selectStatus = this.selectSimApn(iccid3, apn3);
                    reply.writeNoException();
                    if ((selectStatus != null))
                    {
                        reply.writeInt(1);
                        selectStatus.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getSimSlotIds:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> simSlotIds = this.getSimSlotIds();
                    reply.writeNoException();
                    // A null list is written as -1 and a non-null one as its size followed by each
                    // string.
                    reply.writeStringList(simSlotIds);
                    return true;

            }
            // Codes not handled above, including unknown numbers, go to Binder's default handling.
            // A false result there is what lets Proxy fall back to the default implementation.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation for a service in another process. It holds only the remote
         * binder and turns each method into one transact call with flags 0, so the caller blocks
         * until the reply arrives.
         */
        private static class Proxy implements ISmartPosInfoService
        {
            /**
             * Shared by every Proxy of this interface and set at most once through
             * Stub.setDefaultImpl. It is consulted only when a transact call returns false.
             */
            public static ISmartPosInfoService sDefaultImpl;
            /**
             * Binder of the service. Every call goes through it, and asBinder returns it so the
             * caller can reach the underlying binder.
             */
            private IBinder mRemote;

            Proxy(IBinder mRemote)
            {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Returns the same token the proxy writes at the head of each request.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public String getSerialNumber() throws RemoteException
            {
                // Both parcels come from Parcel's shared pool and are returned in the finally
                // block, so they are recycled even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try
                {
                    // The token must be written first so the service's enforceInterface reads it
                    // before anything else.
                    data.writeInterfaceToken(DESCRIPTOR);

                    // transact blocks until the service replies. A false return means the service
                    // did not handle this code.
                    boolean status = this.mRemote.transact(TRANSACTION_getSerialNumber, data, reply, 0);

                    // The call is redirected to the local default implementation only when the
                    // remote did not handle the code and a default has been registered. In every
                    // other case, including false with no default set, the reply is parsed.
                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getSerialNumber();
                    }
                    else
                    {
                        // Rethrows on this side any exception the service recorded in the reply
                        // header. On success it consumes the header, so the next read is the
                        // value.
                        reply.readException();
                        result = reply.readString();
                    }

                }
                finally
                {
                    // The result was read out of reply before this point, so recycling here cannot
                    // lose it.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public DeviceMode getDeviceMode() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                DeviceMode result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean status = this.mRemote.transact(TRANSACTION_getDeviceMode, data, reply, 0);

                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getDeviceMode();
                    }
                    else
                    {
                        reply.readException();
                        // Reads the presence flag written by onTransact. For example, a reply of 1
                        // followed by fields yields a new DeviceMode, while a reply of 0 yields
                        // null without touching CREATOR.
                        result = ((reply.readInt() != 0) ? com.talnora.smartposapi.core.dto.DeviceMode.CREATOR.createFromParcel(reply) : null);
                    }

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getFirmwareVersion() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean status = this.mRemote.transact(TRANSACTION_getFirmwareVersion, data, reply, 0);
                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getFirmwareVersion();
                    }
                    else
                    {
                        reply.readException();
                        result = reply.readString();
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public BatteryStatus getBatteryStatus() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                BatteryStatus result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean status = this.mRemote.transact(TRANSACTION_getBatteryStatus, data, reply, 0);

                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getBatteryStatus();
                    }
                    else
                    {
                        reply.readException();
                        // Same flag test as getDeviceMode; a 0 flag means the service returned
                        // null.
                        result = ((reply.readInt() != 0) ? BatteryStatus.CREATOR.createFromParcel(reply) : null);
                    }

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public MemoryStats getMemoryStats() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                MemoryStats result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean status = this.mRemote.transact(TRANSACTION_getMemoryStats, data, reply, 0);

                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getMemoryStats();
                    }
                    else
                    {
                        reply.readException();
                        result = ((reply.readInt() != 0) ? MemoryStats.CREATOR.createFromParcel(reply) : null);
                    }

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public CPUStats getCPUStats() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                CPUStats result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean status = this.mRemote.transact(TRANSACTION_getCPUStats, data, reply, 0);

                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getCPUStats();
                    }
                    else
                    {
                        reply.readException();
                        result = ((reply.readInt() != 0) ? CPUStats.CREATOR.createFromParcel(reply) : null);
                    }

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public NetworkInfo getNetworkInfo() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                NetworkInfo result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean status = this.mRemote.transact(TRANSACTION_getNetworkInfo, data, reply, 0);

                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getNetworkInfo();
                    }
                    else
                    {
                        reply.readException();
                        result = ((reply.readInt() != 0) ? com.talnora.smartposapi.core.dto.NetworkInfo.CREATOR.createFromParcel(reply) : null);
                    }

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public List<Sim> getSimData() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<Sim> result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean status = this.mRemote.transact(TRANSACTION_getSimData, data, reply, 0);

                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getSimData();
                    }
                    else
                    {
                        reply.readException();
                        // Rebuilds the list from the count and the per-element data. A count of -1
                        // gives null and a count of 0 gives an empty list.
                        result = reply.createTypedArrayList(Sim.CREATOR);
                    }

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public ApnStatus addSimApn(String iccid, Apn apnInfos) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ApnStatus result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Written in the order onTransact reads it: ICCID, then a 1 or 0 presence
                    // flag, then the Apn fields. The flags value 0 passed to writeToParcel marks
                    // the Apn as an argument, not a return value.
                    data.writeString(iccid);
                    if ((apnInfos != null))
                    {
                        data.writeInt(1);
                        apnInfos.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }

                    boolean status = this.mRemote.transact(TRANSACTION_addSimApn, data, reply, 0);
                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        // The fallback receives the caller's original arguments rather than the
                        // parcel already built.
                        result = Stub.getDefaultImpl().addSimApn(iccid, apnInfos);
                    }
                    else
                    {
                        reply.readException();
                        result = ((reply.readInt() != 0) ? ApnStatus.CREATOR.createFromParcel(reply) : null);
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public ApnStatus deleteSimApn(String iccid, Apn apn) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ApnStatus result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Same request layout as addSimApn, matched by the deleteSimApn case in
                    // onTransact.
                    data.writeString(iccid);
                    if ((apn != null))
                    {
                        data.writeInt(1);
                        apn.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }

                    boolean status = this.mRemote.transact(TRANSACTION_deleteSimApn, data, reply, 0);
                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().deleteSimApn(iccid, apn);
                    }
                    else
                    {
                        reply.readException();
                        result = ((reply.readInt() != 0) ? ApnStatus.CREATOR.createFromParcel(reply) : null);
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public ApnStatus selectSimApn(String iccid, Apn apn) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ApnStatus result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Same request layout as addSimApn, matched by the selectSimApn case in
                    // onTransact.
                    data.writeString(iccid);

                    if ((apn != null))
                    {
                        data.writeInt(1);
                        apn.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }

                    boolean status = this.mRemote.transact(TRANSACTION_selectSimApn, data, reply, 0);
                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().selectSimApn(iccid, apn);
                    }
                    else
                    {
                        reply.readException();
                        result = ((reply.readInt() != 0) ? ApnStatus.CREATOR.createFromParcel(reply) : null);
                    }
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<String> getSimSlotIds() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<String> result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);

                    boolean status = this.mRemote.transact(TRANSACTION_getSimSlotIds, data, reply, 0);

                    if (!status && (Stub.getDefaultImpl()) != null)
                    {
                        result = Stub.getDefaultImpl().getSimSlotIds();
                    }
                    else
                    {
                        reply.readException();
                        // Mirrors writeStringList: a -1 count gives null, otherwise a new list of
                        // that many strings.
                        result = reply.createStringArrayList();
                    }

                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        /**
         * Registers the implementation that every Proxy falls back to when transact returns false.
         * It can succeed only once, and any call after a successful one throws
         * IllegalStateException. Passing null stores nothing and returns false. For example,
         * setDefaultImpl(null) returns false, a later setDefaultImpl(impl) returns true, and a
         * third call throws.
         */
        public static boolean setDefaultImpl(ISmartPosInfoService impl)
        {
            if (Stub.Proxy.sDefaultImpl != null)
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null)
            {
                Stub.Proxy.sDefaultImpl = impl;

                return true;
            }

            return false;
        }

        public static ISmartPosInfoService getDefaultImpl()
        {
            // Returns the registered fallback, or null when none was set. Proxy checks it after
            // every transact that returns false.
            return Proxy.sDefaultImpl;
        }

    }

    /**
     * Every method returns null and asBinder returns null, so it has no binder and performs no
     * IPC. If it is registered through setDefaultImpl, proxied calls whose transact returns false
     * yield null.
     */
    class Default implements ISmartPosInfoService
    {
        @Override
        public ApnStatus addSimApn(String iccid, Apn apnInfos) throws RemoteException
        {
            return null;
        }

        @Override
        public IBinder asBinder()
        {
            // A null binder here means asInterface given this value would return null, and the
            // object cannot be sent across processes.
            return null;
        }

        @Override
        public ApnStatus deleteSimApn(String iccid, Apn apn) throws RemoteException
        {
            return null;
        }

        @Override
        public BatteryStatus getBatteryStatus() throws RemoteException
        {
            return null;
        }

        @Override
        public CPUStats getCPUStats() throws RemoteException
        {
            return null;
        }

        @Override
        public DeviceMode getDeviceMode() throws RemoteException
        {
            return null;
        }

        @Override
        public String getFirmwareVersion() throws RemoteException
        {
            return null;
        }

        @Override
        public MemoryStats getMemoryStats() throws RemoteException
        {
            return null;
        }

        @Override
        public NetworkInfo getNetworkInfo() throws RemoteException
        {
            return null;
        }

        @Override
        public String getSerialNumber() throws RemoteException
        {
            return null;
        }

        @Override
        public List<Sim> getSimData() throws RemoteException
        {
            return null;
        }

        @Override
        public List<String> getSimSlotIds() throws RemoteException
        {
            return null;
        }

        @Override
        public ApnStatus selectSimApn(String iccid, Apn apn) throws RemoteException
        {
            return null;
        }
    }

}
