package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.StringNames;

/**
 * A message; dismissing it, or its timeout, leads to the next state.
 */
public class MessageDialogState extends State {

    private final String message;

    private final long timeoutMS;

    private final State nextState;

    MessageDialogState(StateManager stateManager, String message, long timeoutMS, State nextState) {
        super(stateManager);
        this.message = message;
        this.timeoutMS = timeoutMS;
        this.nextState = nextState;
    }

    @Override
    public int getStateType() {
        return 3;
    }

    public String getTitle() {
        return Strings.getStrings().get(StringNames.CONTROLLER_TITLE);
    }

    public String getMessage() {
        return message;
    }

    public String getDismissCommandMessage() {
        return Strings.getStrings().get(StringNames.OK_COMMAND_MESSAGE);
    }

    /**
     * Returns the time after which the message goes by itself, -1 for none
     */
    public long getTimeoutMS() {
        return timeoutMS;
    }

    public void dismiss() {
        getStateManager().transition(this, nextState);
    }
}
