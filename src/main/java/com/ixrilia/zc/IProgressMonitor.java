package com.ixrilia.zc;

/**
 * IProgressMonitor interface
 * <P>
 * Given to a device search to follow its progress.
 */
public interface IProgressMonitor {
}
