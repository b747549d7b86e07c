/*
 * Defines the binder contract for asking a service whether a given Feature is available and for
 * fetching the list of available Features. Stub decodes incoming calls by transaction code on the
 * service side. Proxy encodes them on the caller side and falls back to a once-registered static
 * implementation when transact returns false. A single Feature crosses with a presence int before
 * its parcel data, and the list crosses as a typed list rebuilt with Feature.CREATOR.
 */
package com.talnora.smartposapi.core.aidl.featurecheck;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.talnora.smartposapi.core.dto.Feature;

import java.util.List;

public interface IFeatureCheckService extends IInterface {
    boolean isFeatureAvailable(Feature feature) throws RemoteException;

    List<Feature> getAvailableFeatures() throws RemoteException;

    abstract class Stub extends Binder implements IFeatureCheckService {
        /**
         * Written by Proxy with writeInterfaceToken and checked by Stub with enforceInterface, so
         * both sides must use the same string for any call to be accepted.
         */
        private static final String DESCRIPTOR = "com.talnora.smartposapi.core.aidl.featurecheck.IFeatureCheckService";
        static final int TRANSACTION_getAvailableFeatures = 2;
        static final int TRANSACTION_isFeatureAvailable = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, and the registered local object when caller and service
         * share a process. Any other binder is wrapped in a Proxy that parcels each call.
         */
        public static IFeatureCheckService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IFeatureCheckService)) {
                return new Proxy(iBinder);
            }
            return (IFeatureCheckService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 is isFeatureAvailable, code 2 is getAvailableFeatures and the interface query
         * code returns the descriptor. Any other code is passed to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface(DESCRIPTOR);
                    List<Feature> availableFeatures = getAvailableFeatures();
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each Feature with its own
                    // null marker. A null list is written as a count of -1, which
                    // createTypedArrayList on the caller turns back into null.
                    reply.writeTypedList(availableFeatures);
                    return true;
                } else if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    // INTERFACE_TRANSACTION: reply with the interface descriptor
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                // The Feature is rebuilt only when the presence int is nonzero, so a null argument
                // on the caller's side reaches isFeatureAvailable as null.
                boolean isFeatureAvailable = isFeatureAvailable(data.readInt() != 0 ? Feature.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                // The boolean result crosses as 1 or 0, and Proxy treats any nonzero value as
                // true.
                reply.writeInt(isFeatureAvailable ? 1 : 0);
                return true;
            }
        }

        /**
         * Each method obtains two pooled Parcels and makes a blocking transact with flags 0. The
         * finally block recycles both Parcels on every exit path, including the fallback return.
         */
        private static class Proxy implements IFeatureCheckService {
            public static IFeatureCheckService sDefaultImpl;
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

            public boolean isFeatureAvailable(Feature feature) throws RemoteException {
                boolean available;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This presence int tells Stub whether Feature data follows; writeToParcel
                    // uses flags 0 for an argument, unlike the flag 1 used for return values.
                    if (feature != null) {
                        data.writeInt(1);
                        feature.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // When the remote does not handle the code and a fallback is registered, the
                    // fallback answers instead of the reply being read.
                    if (!this.mRemote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isFeatureAvailable(feature);
                    }
                    reply.readException();
                    if (reply.readInt() != 0) {
                        available = true;
                    } else {
                        available = false;
                    }
                    return available;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<Feature> getAvailableFeatures() throws RemoteException {
                List<Feature> list;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAvailableFeatures();
                    }
                    reply.readException();
                    // Rebuilds each element with Feature.CREATOR after readException has confirmed
                    // that no remote exception was reported.
                    list = reply.createTypedArrayList(Feature.CREATOR);
                    return list;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Allowed only once. A second call throws IllegalStateException even with null, a null
         * argument while empty returns false, and a non-null one is stored with true returned.
         */
        public static boolean setDefaultImpl(IFeatureCheckService iFeatureCheckService) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iFeatureCheckService == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iFeatureCheckService;
                return true;
            }
        }

        public static IFeatureCheckService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A fallback that answers null for the feature list and false for every availability check.
     */
    class Default implements IFeatureCheckService {
        public IBinder asBinder() {
            return null;
        }

        public List<Feature> getAvailableFeatures() throws RemoteException {
            return null;
        }

        public boolean isFeatureAvailable(Feature feature) throws RemoteException {
            return false;
        }
    }
}
