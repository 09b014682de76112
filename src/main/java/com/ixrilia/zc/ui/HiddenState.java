package com.ixrilia.zc.ui;

/**
 * The menu is not shown. The application's requests leave it from here.
 */
public final class HiddenState extends State {

    HiddenState(StateManager stateManager) {
        super(stateManager);
    }

    @Override
    public int getStateType() {
        return 0;
    }

    /**
     * Shows the menu for the connected or the disconnected controller.
     */
    public void showMenu() {
        StateManager m = getStateManager();
        m.setEnteredUiViaStartConnectionProcess(false);
        m.transition(this, m.isControllerConnected() ? m.getMenuConnectedState() : m.getMenuDisconnectedState());
    }

    /**
     * Tells that the controller was disconnected, then shows the menu.
     */
    public void showMenuForUnexpectedDisconnect() {
        StateManager m = getStateManager();
        m.setEnteredUiViaStartConnectionProcess(false);
        m.transition(this, m.getUnexpectedDisconnectMessageState());
    }

    /**
     * Connects to the last connector, or shows the menu when there is none; a
     * connected controller stays as it is.
     */
    public void startConnectionProcess() {
        StateManager m = getStateManager();
        m.setEnteredUiViaStartConnectionProcess(true);
        if (!m.isControllerConnected()) {
            m.transition(this, m.hasLastStreamConnector() ? m.getConnectingToLastState() : m.getMenuDisconnectedState());
        }
    }
}
