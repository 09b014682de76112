package com.ixrilia.zc;

import java.util.Vector;

/**
 * IStorage interface
 * <P>
 * Keeps the controller settings of the application.
 */
public interface IStorage {

    IStreamConnector getLastStreamConnector(int ixriliaIdx);

    void setLastStreamConnector(int ixriliaIdx, IStreamConnector connector);

    Vector<IStreamConnector> getQuickStreamConnectorList();

    boolean isAutoConnectEnabled();

    void setAutoConnectEnabled(boolean enabled);
}
