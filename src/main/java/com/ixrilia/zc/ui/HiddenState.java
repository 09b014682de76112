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
     * Connects to the last connector when auto-connect is on and one is saved, else shows the menu; a
     * connected controller stays as it is.
     */
    public void startConnectionProcess() {
        StateManager m = getStateManager();
        m.setEnteredUiViaStartConnectionProcess(true);
        if (!m.isControllerConnected()) {
            m.transition(this, m.isAutoConnectEnabled() && m.hasLastStreamConnector() ? m.getConnectingToLastState() : m.getMenuDisconnectedState());
        }
    }
}
