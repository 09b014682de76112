package com.ixrilia.zc;

import java.io.IOException;
import java.util.Vector;

/**
 * IDeviceSearch interface
 * <P>
 * Finds the controllers that can be connected.
 */
public interface IDeviceSearch {

    void findDevices(IProgressMonitor listener) throws IOException;

    /**
     * Returns the connectors found by the last findDevices
     */
    Vector<IStreamConnector> getStreamConnectorList();

    void cancel() throws IOException;

    boolean isSearching();
}
