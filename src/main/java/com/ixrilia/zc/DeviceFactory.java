package com.ixrilia.zc;

/**
 * DeviceFactory class
 * <P>
 * Gives the device search and the connectors through the one platform
 * factory.
 */
public final class DeviceFactory {

    private static final IDeviceFactory factory = new AndroidDeviceFactory();

    private DeviceFactory() {
    }

    public static IDeviceSearch getDeviceSearch() {
        return factory.getDeviceSearch();
    }

    /**
     * Creates the connector for a URI
     *
     * @return the connector, or null if no connector serves the URI
     */
    public static IStreamConnector getStreamConnector(String friendlyName, String uri) {
        return factory.getStreamConnector(friendlyName, uri);
    }
}
