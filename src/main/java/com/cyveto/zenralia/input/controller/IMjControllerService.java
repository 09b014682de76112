/*
 * Client side of the companion service's controller interface. asInterface wraps the service's
 * IBinder in a Proxy. Each Proxy method marshals its arguments into a Parcel, transacts with the
 * code of the method, and rethrows any exception the service wrote into the reply.
 * registerListener hands the SDK's IMjControllerListener binder to the service under a string key,
 * and unregisterListener names that same key to remove it. Stub adds no onTransact of its own.
 */
package com.cyveto.zenralia.input.controller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The companion service's controller interface (the service lives in com.cyveto.mj), written by
 * hand in the shape the aidl tool gives. The SDK only calls it, through the Proxy.
 */
public interface IMjControllerService extends IInterface {
    void registerListener(int mode, String key, IMjControllerListener listener) throws RemoteException;

    void unregisterListener(String key) throws RemoteException;

    abstract class Stub extends Binder implements IMjControllerService {
        private static final String DESCRIPTOR = "com.cyveto.zenralia.input.controller.IMjControllerService";
        /**
         * These numbers must match the ones the service assigns; reordering them makes the service
         * run the wrong method.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder in this process that attached DESCRIPTOR is
         * returned as it is, and any other binder is wrapped in a new Proxy.
         */
        public static IMjControllerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IMjControllerService) {
                return (IMjControllerService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMjControllerService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerListener(int mode, String key, IMjControllerListener listener) throws RemoteException {
                // Both parcels come from the framework's pool and go back to it in the finally
                // block, even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first so the service's enforceInterface accepts the call,
                    // followed by the arguments in the order the service reads them.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeString(key);
                    // The listener's binder is what the service later calls back through; a null
                    // listener is sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 makes this a blocking call that waits for the service's reply.
                    mRemote.transact(TRANSACTION_registerListener, data, reply, 0);
                    // Rethrows here an exception the service reported in its reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    mRemote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
