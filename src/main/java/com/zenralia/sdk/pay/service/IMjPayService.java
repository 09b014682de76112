package com.zenralia.sdk.pay.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface through which the companion app gives its results back to AIDLService, written by
 * hand as its AIDL would be: onLogin(uid) is transaction 1, onPayValidation(success) transaction 2
 * (a boolean as an int), both after the interface token DESCRIPTOR.
 */
public interface IMjPayService extends IInterface {

	void onLogin(String uid) throws RemoteException;

	void onPayValidation(boolean success) throws RemoteException;

	abstract class Stub extends Binder implements IMjPayService {
		public static final String DESCRIPTOR = "com.zenralia.sdk.pay.service.IMjPayService";
		public static final int TRANSACTION_onLogin = IBinder.FIRST_CALL_TRANSACTION;
		public static final int TRANSACTION_onPayValidation = IBinder.FIRST_CALL_TRANSACTION + 1;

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
			case TRANSACTION_onLogin:
				data.enforceInterface(DESCRIPTOR);
				onLogin(data.readString());
				break;
			case TRANSACTION_onPayValidation:
				data.enforceInterface(DESCRIPTOR);
				onPayValidation(data.readInt() != 0);
				break;
			default:
				return super.onTransact(code, data, reply, flags);
			}
			if (reply != null) {
				reply.writeNoException();
			}
			return true;
		}
	}
}
