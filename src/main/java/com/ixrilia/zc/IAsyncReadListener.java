package com.ixrilia.zc;

/**
 * IAsyncReadListener interface
 * <P>
 * Given to a connector that supports asynchronous reading.
 */
public interface IAsyncReadListener {
}
