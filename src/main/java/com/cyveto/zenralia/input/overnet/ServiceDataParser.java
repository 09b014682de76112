/*
 * Filters controller events so that only those newer than the last one passed on reach the
 * IDeviceStatus callback.
 */
package com.cyveto.zenralia.input.overnet;

import com.cyveto.zenralia.input.controller.MjControllerEvent;

public class ServiceDataParser {
    public interface IDeviceStatus
    {
        void onDevcieData(MjControllerEvent event);
    }
    IDeviceStatus _IDeviceStatus = null;
    long _timestamp = 0;

    public ServiceDataParser(IDeviceStatus devicestatus){
        _IDeviceStatus = devicestatus;
    }

    void parse(MjControllerEvent event)
    {
        // The comparison is strictly greater, so an event that repeats the last timestamp is
        // dropped.
        if(event.getTimestamp() > _timestamp) {
            _IDeviceStatus.onDevcieData(event);
            _timestamp = event.getTimestamp();
        }
    }
}
