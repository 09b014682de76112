package com.ixrilia.zc.ui;

/**
 * Told by a ProcessingDialogState, from any thread, when its message changes
 * and when its work is done.
 */
public interface IProcessingDialogStateListener {

    void messageUpdated(ProcessingDialogState sender, String message);

    void processingDone(ProcessingDialogState sender);
}
