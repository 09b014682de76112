/*
 * Base for input sources that deliver controller data to one IDataClient callback. startClient
 * stores the callback, a subclass starts delivery, and stopClient ends it. Subclasses pass raw
 * bytes up through onData.
 */
package com.cyveto.zenralia.input.overnet;

import android.app.Activity;

import com.cyveto.zenralia.input.controller.MjControllerEvent;

public abstract class DataClient {
    public interface IDataClient
    {
        void onData(byte[] data);
        void onControllerStateChanged(int controller_idx, int state);
        void onControllerEventPacket(MjControllerEvent event);
    }

    IDataClient _dataCallback = null;

    boolean startClient(IDataClient callback){
        _dataCallback = callback;
        return true;
    }

    boolean startClient(IDataClient callback, Activity activity){
        _dataCallback = callback;
        return true;
    }

    abstract boolean stopClient();

	/**
	 * Bytes that arrive before startClient has stored a callback are dropped.
	 */
	protected void onData(byte[] data){
		if(_dataCallback == null) return;
        _dataCallback.onData(data);
    }
}
