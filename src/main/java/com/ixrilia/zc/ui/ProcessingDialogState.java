package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.StringNames;

/**
 * Work in progress with a message. When the work is done the listener is told,
 * and next() leads to the state the work ended in.
 */
public abstract class ProcessingDialogState extends State {

    private String message;

    private IProcessingDialogStateListener listener;

    private boolean done;

    private State nextState;

    protected ProcessingDialogState(StateManager stateManager, String message) {
        super(stateManager);
        this.message = message;
    }

    @Override
    public int getStateType() {
        return 2;
    }

    public String getTitle() {
        return Strings.getStrings().get(StringNames.CONTROLLER_TITLE);
    }

    public synchronized String getMessage() {
        return message;
    }

    public boolean canCancel() {
        return false;
    }

    public String getCancelCommandMessage() {
        return Strings.getStrings().get(StringNames.CANCEL_COMMAND_MESSAGE);
    }

    public void cancel() {
    }

    /**
     * Goes on to the state the work ended in.
     */
    public void next() {
        State next;
        synchronized (this) {
            next = nextState;
        }
        getStateManager().transition(this, next);
    }

    /**
     * Sets the listener; a listener set after the work is done is told at once.
     */
    public void setProcessingDialogStateListener(IProcessingDialogStateListener listener) {
        boolean tell;
        synchronized (this) {
            this.listener = listener;
            tell = done;
        }
        if (tell) {
            listener.processingDone(this);
        }
    }

    protected void setMessage(String message) {
        IProcessingDialogStateListener l;
        synchronized (this) {
            this.message = message;
            l = listener;
        }
        if (l != null) {
            l.messageUpdated(this, message);
        }
    }

    protected void done(State nextState) {
        IProcessingDialogStateListener l;
        synchronized (this) {
            this.nextState = nextState;
            done = true;
            l = listener;
        }
        if (l != null) {
            l.processingDone(this);
        }
    }
}
