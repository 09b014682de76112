package com.ixrilia.zc;

/**
 * IDeviceFactory interface
 * <P>
 * Creates the device search and the connectors of a platform.
 */
interface IDeviceFactory {

    IDeviceSearch getDeviceSearch();

    IStreamConnector getStreamConnector(String friendlyName, String uri);
}
