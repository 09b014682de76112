package com.ixrilia.zc.ui;

/**
 * One state of the controller menu. Its type tells the UI how to show it:
 * 0 hidden, 1 user choice, 2 processing, 3 message.
 */
public abstract class State {

    private final StateManager stateManager;

    protected State(StateManager stateManager) {
        this.stateManager = stateManager;
    }

    public abstract int getStateType();

    public StateManager getStateManager() {
        return stateManager;
    }

    /**
     * Called when the state becomes the current one.
     */
    protected void start() {
    }
}
