/*
 * Binds to a controller service in another app and relays its controller events and
 * connection-state changes to the registered IDataClient. startClient stores the activity and
 * callback, then binds. Once the binding connects, the listener is registered under a key built
 * from the activity's package name. stopClient unregisters with that same key and unbinds. The
 * service handle, connection, listener, activity and callback are all static, so every instance
 * shares a single binding.
 */
package com.cyveto.zenralia.input.overnet;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyveto.zenralia.input.controller.IMjControllerListener;
import com.cyveto.zenralia.input.controller.IMjControllerService;
import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ServiceClient extends DataClient{
    static final String TAG = "ServiceClient";

    private static IMjControllerService mService;
    /**
     * This is separate from the inherited field of the same name. The listener reads only this
     * static copy, so startClient sets both and stopClient clears this one.
     */
    static DataClient.IDataClient _dataCallback = null;
    static Activity _activity = null;

    @Override
    boolean startClient(IDataClient callback, Activity activity)
    {
        super.startClient(callback);
        _activity = activity;
        _dataCallback = callback;
        bindService(_activity);
        return true;
    }

    @Override
    boolean stopClient(){
        if(_activity != null){
            unbindService(_activity);
        }
        _dataCallback = null;
        _activity = null;
        return false;
    }

    private static ServiceConnection connection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = IMjControllerService.Stub.asInterface(service);
            try {
                mService.registerListener(
                        0,
                        "mjsdk://" + _activity.getPackageName(),
                        listener);
                Log.i(TAG, "onServiceConnected!!!");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private static void bindService(Activity activity) 
    {
        Log.i(TAG, "bindService!!!");
        Intent bind_intent = new Intent();
        bind_intent.setAction("com.google.vr.vrcore.controller.BIND_MJSDK");
        bind_intent.setPackage("com.cyveto.mj");
        bind_intent.putExtra("isZenraliaSdk", true);
        // A false return means no matching service could be bound. Only a warning is logged, and
        // mService stays null.
        if (!activity.bindService(bind_intent, connection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "ServiceApp 'com.cyveto.mj' not found!");
        }
    }

    private static void unbindService(Activity activity) {
        if (mService != null) {
            try {
                mService.unregisterListener("mjsdk://" + activity.getPackageName());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unbinding is wrapped in a try because Context.unbindService throws
        // IllegalArgumentException when the connection is not bound.
        try {
            activity.unbindService(connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final IMjControllerListener.Stub listener = new IMjControllerListener.Stub() {
        @Override
        public void onControllerEventPacket(MjControllerEvent event) throws RemoteException {
            // Events are dropped once stopClient has cleared the callback.
            if(_dataCallback != null)
                _dataCallback.onControllerEventPacket(event);
        }

        @Override
        public void onControllerStateChanged(
                int controller_idx, int state) throws RemoteException {
            Log.i(TAG, "onControllerStateChanged get data!!!");
            if(_dataCallback != null)
                _dataCallback.onControllerStateChanged(controller_idx, state);
        }

        /*
         * 获取APP支持的api版本
         */
        @Override
        public int getApiVersion() throws RemoteException {
            return 0;
        }

		@Override
		public void onControllerRecentered() throws RemoteException {
		}
    };
}
