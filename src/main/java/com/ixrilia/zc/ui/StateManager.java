/*
 * Runs the controller menu as a chain of State objects, one of which is current. transition swaps
 * the current state only if the caller's state is still current, then starts the new one. The
 * factory methods build a fresh state on each call, so states are told apart by identity.
 * Searching and connecting run on a new thread and report through ProcessingDialogState.done,
 * while disconnecting runs on the caller's thread. Storage keeps the auto-connect flag and the
 * saved connectors, and the connecting thread records failed attempts for the disconnected menu.
 */
package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.DeviceFactory;
import com.ixrilia.zc.IDeviceSearch;
import com.ixrilia.zc.IStorage;
import com.ixrilia.zc.IStreamConnector;
import com.ixrilia.zc.StringNames;

import java.io.IOException;
import java.util.Vector;

/**
 * The controller menu of one controller: its states and the transitions
 * between them. Searching and connecting run off the main thread.
 */
public final class StateManager {

    private static final String TAG = "StateManager";

    /** Index of the controller's last connector in the storage */
    private static final int CONTROLLER_IDX = 0;

    private final Controller controller;

    private final IStorage storage;

    /**
     * Guarded by this monitor; after construction only transition changes it.
     */
    private State currentState;

    /**
     * Set by HiddenState just before it leaves: true through startConnectionProcess, false through
     * showMenu or the unexpected-disconnect message.
     */
    private boolean enteredUiViaStartConnectionProcess;

    /**
     * Set by a connecting thread when an attempt fails without a cancel, cleared when one
     * succeeds; lastAttemptedConnection then holds the connector that failed.
     */
    private boolean connectAttemptMade;

    private IStreamConnector lastAttemptedConnection;

    /**
     * Made on first use by getDeviceSearch and then kept, so the search thread and cancel act on
     * the same object.
     */
    private IDeviceSearch deviceSearch;

    private final Object deviceSearchLock = new Object();

    public static StateManager getStateManager(Controller controller, IStorage storage) {
        return new StateManager(controller, storage);
    }

    private StateManager(Controller controller, IStorage storage) {
        this.controller = controller;
        this.storage = storage;
        this.currentState = getHiddenState();
    }

    public synchronized State getCurrentState() {
        return currentState;
    }

    /**
     * Returns the text for the application's menu item
     */
    public String getControllerMenuName() {
        return Strings.getStrings().get(StringNames.CONTROLLER_TITLE);
    }

    /**
     * Makes "to" the current state if "from" still is.
     *
     * @return the current state
     */
    public State transition(State from, State to) {
        // The check and the swap share one lock, so of two callers leaving the same state only the
        // first wins. For example, once ConnectingState.cancel has moved to its back state, a
        // later transition from that ConnectingState changes nothing and returns the back state.
        synchronized (this) {
            if (from != currentState) {
                return currentState;
            }
            currentState = to;
        }
        // start runs outside the lock because it may do long work; DisconnectingState does all of
        // its work here, on this thread.
        to.start();
        return to;
    }

    boolean isControllerConnected() {
        return controller.isEnabled();
    }

    boolean getEnteredUiViaStartConnectionProcess() {
        return enteredUiViaStartConnectionProcess;
    }

    void setEnteredUiViaStartConnectionProcess(boolean value) {
        enteredUiViaStartConnectionProcess = value;
    }

    boolean isAutoConnectEnabled() {
        return storage.isAutoConnectEnabled();
    }

    void setAutoConnectEnabled(boolean enabled) {
        storage.setAutoConnectEnabled(enabled);
    }

    boolean getConnectAttemptMade() {
        return connectAttemptMade;
    }

    IStreamConnector getLastAttemptedConnection() {
        return lastAttemptedConnection;
    }

    boolean hasLastStreamConnector() {
        // Only the connector saved in slot CONTROLLER_IDX counts; getConnectingToLastState reads
        // the same slot.
        return storage.getLastStreamConnector(CONTROLLER_IDX) != null;
    }

    boolean hasQuickStreamConnectorList() {
        return !getQuickStreamConnectorList().isEmpty();
    }

    Vector<IStreamConnector> getQuickStreamConnectorList() {
        return storage.getQuickStreamConnectorList();
    }

    /* Not under this monitor: making the search may wait for the main thread, which renders the state. */
    IDeviceSearch getDeviceSearch() {
        // The search is made once and reused by every later search and by cancel, so cancel
        // reaches the search that a searching thread started.
        synchronized (deviceSearchLock) {
            if (deviceSearch == null) {
                deviceSearch = DeviceFactory.getDeviceSearch();
            }
            return deviceSearch;
        }
    }

    State getHiddenState() {
        return new HiddenState(this);
    }

    State getMenuConnectedState() {
        return new UserChoiceStateImpl(this, UserChoiceStateImpl.MENU_CONNECTED_STATE);
    }

    State getMenuDisconnectedState() {
        return new UserChoiceStateImpl(this, UserChoiceStateImpl.MENU_DISCONNECTED_STATE);
    }

    State getShowingQuickConnectDeviceListState() {
        return new UserChoiceStateImpl(this, UserChoiceStateImpl.SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE);
    }

    State getSearchingForDeviceState() {
        return new SearchingState();
    }

    /**
     * @param backState the state a cancel leads to
     */
    State getConnectingState(IStreamConnector connector, State backState) {
        return new ConnectingState(connector, backState);
    }

    State getConnectingToLastState() {
        // HiddenState checks hasLastStreamConnector before it uses this; a cancel leads to the
        // disconnected menu.
        return new ConnectingState(storage.getLastStreamConnector(CONTROLLER_IDX), getMenuDisconnectedState());
    }

    State getDisconnectingState() {
        return new DisconnectingState();
    }

    State getAutoConnectSettingChangedMessageState(boolean enabled, State nextState) {
        return message(enabled ? StringNames.AUTO_CONNECT_ENABLED_MESSAGE
                : StringNames.AUTO_CONNECT_DISABLED_MESSAGE, nextState);
    }

    State getUnexpectedDisconnectMessageState() {
        return message(StringNames.UNEXPECTED_DISCONNECT_MESSAGE, getMenuDisconnectedState());
    }

    private State message(int stringName, State nextState) {
        // A timeout of -1 keeps the message until the user dismisses it.
        return new MessageDialogState(this, Strings.getStrings().get(stringName), -1, nextState);
    }

    private static void runInBackground(Runnable work) {
        // Each call starts a new thread that nothing joins, so cancellation works only through
        // each state's cancelled flag.
        new Thread(work, TAG).start();
    }

    /*
     * Searches for devices, then lists them; a cancel stops the search and
     * leads back to the disconnected menu.
     */
    private final class SearchingState extends ProcessingDialogState implements Runnable {

        private volatile boolean cancelled;

        SearchingState() {
            super(StateManager.this, Strings.getStrings().get(StringNames.SEARCHING_FOR_DEVICES_MESSAGE));
        }

        @Override
        protected void start() {
            runInBackground(this);
        }

        public void run() {
            State next;
            try {
                IDeviceSearch search = getDeviceSearch();
                // Once findDevices returns, an empty connector list leads to the no-devices
                // message; any other list leads to the discovered-device menu.
                search.findDevices(null);
                next = search.getStreamConnectorList().isEmpty()
                        ? message(StringNames.NO_DEVICES_FOUND_MESSAGE, getMenuDisconnectedState())
                        : new UserChoiceStateImpl(StateManager.this,
                                UserChoiceStateImpl.SHOWING_DISCOVERED_DEVICE_LIST_STATE);
            } catch (SecurityException e) {
                // SecurityException is a RuntimeException, so it must be caught first to get its
                // own message.
                next = message(StringNames.SEARCH_SECURITY_EXCEPTION_MESSAGE, getMenuDisconnectedState());
            } catch (IOException e) {
                next = message(StringNames.SEARCH_FAILED_MESSAGE, getMenuDisconnectedState());
            } catch (RuntimeException e) {
                next = message(StringNames.SEARCH_FAILED_MESSAGE, getMenuDisconnectedState());
            }
            // done is called even after a cancel; next then ignores the state it was given.
            done(next);
        }

        @Override
        public boolean canCancel() {
            return !cancelled;
        }

        @Override
        public void cancel() {
            // The flag is set first, so canCancel turns false and next picks the disconnected menu
            // however the search ends.
            cancelled = true;
            setMessage(Strings.getStrings().get(StringNames.CANCELING_DEVICE_DISCOVERY_MESSAGE));
            try {
                getDeviceSearch().cancel();
            } catch (IOException e) {
                // the search ends by itself
            }
        }

        @Override
        public void next() {
            if (cancelled) {
                // For example, if the user cancels and the search still returns two devices, done
                // stores the device list, yet the user lands on the disconnected menu.
                transition(this, getMenuDisconnectedState());
            } else {
                super.next();
            }
        }
    }

    /*
     * Connects the controller; the connector is saved as the last one. A
     * failure is remembered for the retry choice of the disconnected menu.
     */
    private final class ConnectingState extends ProcessingDialogState implements Runnable {

        private final IStreamConnector connector;

        private final State backState;

        private volatile boolean cancelled;

        ConnectingState(IStreamConnector connector, State backState) {
            super(StateManager.this, Strings.getStrings().get(StringNames.CONNECTING_TO_CONTROLLER_MESSAGE));
            this.connector = connector;
            this.backState = backState;
        }

        @Override
        protected void start() {
            runInBackground(this);
        }

        public void run() {
            int failure;
            try {
                controller.connect(connector);
                // A cancel during connect has already moved to backState, so the new connection is
                // dropped and done is never called for this state.
                if (cancelled) {
                    controller.disconnect();
                    return;
                }
                // Only a kept connection is saved as the last one and clears the failed-attempt
                // record.
                storage.setLastStreamConnector(CONTROLLER_IDX, connector);
                connectAttemptMade = false;
                done(message(StringNames.CONNECTION_WORKED_MESSAGE, getHiddenState()));
                return;
            } catch (SecurityException e) {
                failure = StringNames.CONNECT_SECURITY_EXCEPTION_MESSAGE;
            } catch (IOException e) {
                failure = StringNames.CONNECTION_FAILED_MESSAGE;
            } catch (RuntimeException e) {
                failure = StringNames.CONNECTION_FAILED_MESSAGE;
            }
            // A cancelled attempt records and reports nothing, whatever exception ended it,
            // including an IOException from the disconnect after a late cancel.
            if (!cancelled) {
                connectAttemptMade = true;
                lastAttemptedConnection = connector;
                done(message(failure, getMenuDisconnectedState()));
            }
        }

        @Override
        public boolean canCancel() {
            return true;
        }

        @Override
        public void cancel() {
            cancelled = true;
            // The state is left at once; the connect thread keeps running and only sees the flag
            // after controller.connect returns.
            transition(this, backState);
        }
    }

    /*
     * Disconnects the controller, then tells whether it worked.
     */
    private final class DisconnectingState extends ProcessingDialogState {

        DisconnectingState() {
            super(StateManager.this, Strings.getStrings().get(StringNames.DISCONNECTING_MESSAGE));
        }

        @Override
        protected void start() {
            // This runs on the thread that made the state current, so done may fire before any
            // listener is set, and setProcessingDialogStateListener then reports it at once.
            int result = StringNames.DISCONNECT_WORKED_MESSAGE;
            try {
                controller.disconnect();
            } catch (IOException e) {
                // Only an IOException turns into the failure message; either result message leads
                // to the hidden state.
                result = StringNames.DISCONNECT_FAILED_MESSAGE;
            }
            done(message(result, getHiddenState()));
        }
    }
}
