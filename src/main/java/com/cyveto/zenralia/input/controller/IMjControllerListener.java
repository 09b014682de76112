/*
 * Defines the callbacks the companion service makes into the SDK, and the Binder Stub that turns
 * incoming transactions back into those calls. A subclass of Stub implements the four methods.
 * onTransact checks the interface token, reads the arguments in the order the sender wrote them,
 * and calls the method. It then writes an empty exception header into the reply, and for
 * getApiVersion the returned value after it.
 */
package com.cyveto.zenralia.input.controller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The listener the companion service calls back, written by hand in the shape the aidl tool gives.
 * Only the receiving side (Stub) is here: the SDK never calls a remote listener.
 */
public interface IMjControllerListener extends IInterface {
    void onControllerEventPacket(MjControllerEvent event) throws RemoteException;

    void onControllerStateChanged(int controller_idx, int state) throws RemoteException;

    int getApiVersion() throws RemoteException;

    void onControllerRecentered() throws RemoteException;

    abstract class Stub extends Binder implements IMjControllerListener {
        private static final String DESCRIPTOR = "com.cyveto.zenralia.input.controller.IMjControllerListener";
        /**
         * Codes follow the method order from FIRST_CALL_TRANSACTION; the service sends these same
         * numbers, so renumbering or reordering them sends its calls to the wrong method.
         */
        static final int TRANSACTION_onControllerEventPacket = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onControllerStateChanged = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getApiVersion = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onControllerRecentered = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * attachInterface lets queryLocalInterface with DESCRIPTOR return this object directly to
         * callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The framework's query for the interface name, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onControllerEventPacket:
                    // enforceInterface throws a SecurityException when the parcel's token is not
                    // DESCRIPTOR, so the call is never made for it.
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int says whether an event follows: 0 passes null, any other value
                    // has CREATOR read the event from the rest of the parcel.
                    onControllerEventPacket(data.readInt() != 0 ? MjControllerEvent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onControllerStateChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onControllerStateChanged(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getApiVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int version = getApiVersion();
                    // The exception header goes before the value because the caller reads it
                    // first.
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_onControllerRecentered:
                    data.enforceInterface(DESCRIPTOR);
                    onControllerRecentered();
                    reply.writeNoException();
                    return true;
            }
            // Codes not listed here fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
