package com.ixrilia.zc;

import java.io.IOException;

/**
 * IStreamConnector interface
 * <P>
 * A connection to one controller: a byte stream (read and write frames) or an
 * adapter that hands decoded events to its Controller.
 */
public interface IStreamConnector {

    /**
     * Returns the friendly name of the device
     */
    String getName();

    /**
     * Returns the URI that the device can be found again with
     */
    String getUri() throws IOException;

    void connect() throws SecurityException, IOException;

    void disconnect() throws IOException;

    boolean isConnected();

    /**
     * Reads one frame; the first byte holds the number of bytes after it.
     *
     * @param buffer a buffer to reuse, or null
     * @return the frame, or null at the end of the stream
     */
    byte[] read(byte[] buffer) throws IOException;

    void write(byte[] data) throws IOException;

    boolean supportsAsyncReading() throws IOException;

    void setAsyncReadListener(IAsyncReadListener listener) throws IOException;
}
