package com.ixrilia.zc;

import java.io.IOException;

/**
 * EventAdapter class
 * <P>
 * A connector that decodes the device's input itself and hands the events
 * straight to its Controller, which is set before connect.
 */
abstract class EventAdapter implements IStreamConnector {

    abstract void setController(Controller controller);

    /**
     * Sends the digital outputs (e.g. LEDs) to the device.
     *
     * @return 0 when sent, -1 when not connected, 3 when the device has no
     *         output
     */
    public int sendDigitalOutputReport(boolean[] outputs) throws IOException {
        return isConnected() ? 3 : -1;
    }
}
