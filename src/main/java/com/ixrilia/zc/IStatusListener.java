package com.ixrilia.zc;

/**
 * IStatusListener interface
 * <P>
 * Told by a Controller when it gets connected or disconnected.
 */
public interface IStatusListener {

    void connected(Configuration configuration);

    void disconnected();
}
