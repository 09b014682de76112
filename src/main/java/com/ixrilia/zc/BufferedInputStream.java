package com.ixrilia.zc;

import java.io.IOException;
import java.io.InputStream;

final class BufferedInputStream extends InputStream {
    
    public final static int DEFAULT_BUFFER_SIZE = 500;
    
    private InputStream in;
    
    private byte buffer[];

    /*
     * The index that points to the next byte in the memory buffer that should
     * be returned. Points beyond this.numBytes when all bytes in the memory 
     * buffer have been returned. Must be less than or equal to this.numBytes. 
     */
    private int nextByteIdx = 0;
    
    /* 
     * The total number of bytes in the buffer which hold data that has been 
     * read in from the underlying InputStream.
     */
    private int numBytes = 0;
    
    BufferedInputStream(InputStream in, int bufferSize) {
        if (null == in) {
            throw new NullPointerException();
        }
        if (bufferSize <= 0) {
            throw new IllegalArgumentException();
        }
        this.in = in;
        this.buffer = new byte[bufferSize];
    }
    
    BufferedInputStream(InputStream in) {
        this(in, DEFAULT_BUFFER_SIZE);
    }
    
    @Override
    public int read() throws IOException {
        if (this.nextByteIdx >= this.numBytes) {
            int numBytesReceived = this.in.read(this.buffer);
            if (numBytesReceived == -1) {
                return -1;
            } else {
                this.nextByteIdx = 0;
                this.numBytes = numBytesReceived;
            }
        }
        return this.buffer[this.nextByteIdx++] & 0xFF;
    }
    
    @Override
    public int available() throws IOException {
        return (this.numBytes - this.nextByteIdx) + this.in.available();
    }
    
    @Override
    public void close() throws IOException {
        this.in.close();
    }
    
    /* Skipping is not supported; nothing is skipped. */
    @Override
    public long skip(long n) throws IOException {
        return 0;
    }
}
