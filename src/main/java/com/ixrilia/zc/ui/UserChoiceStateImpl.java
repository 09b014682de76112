/*
 * One class serves four list-style UI states, chosen by the state type given at construction: the
 * connected menu, the disconnected menu, and two device lists (discovered devices and
 * quick-connect devices). The constructor sets where Back leads. start sets the title and builds
 * the choice list. select maps the chosen index back to its label or connector and asks the state
 * manager to transition to the next state. Building the disconnected menu records which optional
 * entries it offered in two flags, and select checks those flags, so start must run before select
 * for that state.
 */
package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.IStreamConnector;
import com.ixrilia.zc.StringNames;

import java.util.Vector;

final class UserChoiceStateImpl
extends UserChoiceState {

    /**
     * These four state type codes drive the switches in the constructor, start, select and the
     * list lookup. Any other value throws IllegalStateException.
     */
    protected static final int MENU_CONNECTED_STATE = 0;

    protected static final int MENU_DISCONNECTED_STATE = 1;

    protected static final int SHOWING_DISCOVERED_DEVICE_LIST_STATE = 2;

    protected static final int SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE = 3;

    /**
     * Assigned only in the constructor, so each instance stays one kind of state for its whole
     * life.
     */
    private int stateType;

    /**
     * Set while the disconnected menu is built. select accepts the Reconnect label only while this
     * is true.
     */
    private boolean supportLastConnectedOption = false;

    /**
     * Set while the disconnected menu is built. select accepts the Quick Connect label only while
     * this is true.
     */
    private boolean supportQuickConnectOption = false;

    /**
     * Both device-list types share one init, which points Back at the disconnected menu. An
     * unknown type throws before the object is usable.
     */
    protected UserChoiceStateImpl(StateManager stateManager, int stateType) {
        super(stateManager);
        this.stateType = stateType;
        switch (stateType){
        case MENU_CONNECTED_STATE : initMenuConnectedState();
        break;
        case MENU_DISCONNECTED_STATE : initMenuDisconnectedState();
        break;
        case SHOWING_DISCOVERED_DEVICE_LIST_STATE : 
        case SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE : initShowingDeviceListStates();
        break;
        default: throw new IllegalStateException();
        }
    }

    protected void start(){
        switch (stateType){
        case MENU_CONNECTED_STATE : startMenuConnectedState();
        break;
        case MENU_DISCONNECTED_STATE : startMenuDisconnectedState();
        break;
        case SHOWING_DISCOVERED_DEVICE_LIST_STATE : 
        case SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE : startShowingDeviceListStates();
        break;
        default: throw new IllegalStateException();
        }
    }

    /**
     * The discovered-device list always gets Back. The other states get Cancel only when
     * the UI was entered through the start-connection process.
     */
    public String getBackCommandMessage(){
        if ((stateType != SHOWING_DISCOVERED_DEVICE_LIST_STATE)
                && (getStateManager().getEnteredUiViaStartConnectionProcess())){
            return Strings.getStrings().get(StringNames.CANCEL_COMMAND_MESSAGE);
        }
        else{
            return Strings.getStrings().get(StringNames.BACK_COMMAND_MESSAGE);                        
        }
    }

    /**
     * Returns whatever the state manager's transition returns for the next state this state picks.
     */
    public State select(int choiceIndex){
        switch (stateType){
        case MENU_CONNECTED_STATE : return selectMenuConnectedState(choiceIndex);
        case MENU_DISCONNECTED_STATE : return selectMenuDisconnectedState(choiceIndex);
        case SHOWING_DISCOVERED_DEVICE_LIST_STATE : 
        case SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE : return selectShowingDeviceListStates(choiceIndex);
        default: throw new IllegalStateException();
        }
    }

    /**
     * Back from the connected menu leads to the hidden state.
     */
    protected void initMenuConnectedState(){
        setBackState(getStateManager().getHiddenState());
    }

    protected void startMenuConnectedState(){
        setTitle(Strings.getStrings().get(StringNames.CONTROLLER_TITLE));
        updateChoiceListMenuConnectedState();
    }

    /**
     * Builds exactly two entries: Disconnect first, then the auto-connect toggle (Disable when enabled,
     * Enable when disabled). The existing array is reused only when its length already matches.
     */
    protected void updateChoiceListMenuConnectedState(){

        int stringCount = 2;
        String[] res = getChoiceList();
        // A null list, as before the first build, also gets a fresh array.
        if ((res == null) || (res.length != stringCount)){
            res = new String[stringCount];
        }
        int choiceIndex = 0;
        res[choiceIndex++] = Strings.getStrings().get(StringNames.DISCONNECT_MENU_OPTION);
        if (getStateManager().isAutoConnectEnabled()){
            res[choiceIndex++] = Strings.getStrings().get(StringNames.AUTO_CONNECT_DISABLE_MENU_OPTION);        
        }
        else{
            res[choiceIndex++] = Strings.getStrings().get(StringNames.AUTO_CONNECT_ENABLE_MENU_OPTION);        
        }
        setChoiceList(res);
    }

    /**
     * Entries are matched by label text, not by position, after a bounds check on the current
     * list. Example: with auto-connect enabled the list is Disconnect, Disable. Index 1 turns
     * auto-connect off and leads to the setting-changed message state, which is given the
     * connected menu as its state.
     */
    protected State selectMenuConnectedState(int choiceIndex){
        String[] options = getChoiceList();
        if ((choiceIndex < 0) || (choiceIndex > (options.length - 1))){
            throw new IllegalArgumentException();
        }
        String choice = getChoiceList()[choiceIndex];
        State nextState;
        if (choice.equals(Strings.getStrings().get(StringNames.DISCONNECT_MENU_OPTION))){
            nextState = getStateManager().getDisconnectingState();
        }
        else if (choice.equals(Strings.getStrings().get(StringNames.AUTO_CONNECT_DISABLE_MENU_OPTION))){
            // The setting changes at once, before the transition happens.
            nextState = setAutoConnectEnabled(false, getStateManager().getMenuConnectedState());
        }
        else if (choice.equals(Strings.getStrings().get(StringNames.AUTO_CONNECT_ENABLE_MENU_OPTION))){
            nextState = setAutoConnectEnabled(true, getStateManager().getMenuConnectedState());
        }
        else{
            throw new IllegalArgumentException();
        }
        // This state is passed as the source of the transition.
        return getStateManager().transition(this, nextState);
    }

    protected void initMenuDisconnectedState(){
        setBackState(getStateManager().getHiddenState());
    }

    protected void startMenuDisconnectedState(){
        setTitle(Strings.getStrings().get(StringNames.CONTROLLER_TITLE));
        updateChoiceListMenuDisconnectedState();
    }

    /**
     * The count starts at 3, drops by one when no connect attempt was made and there is no last
     * connector, and rises by one when a quick list exists. Example: no attempt, no last
     * connector, quick list present gives 3 - 1 + 1 = 3 entries: quick connect, search, toggle.
     */
    protected void updateChoiceListMenuDisconnectedState(){

        int stringCount = 3;
        // Both flags are reset on every rebuild, so a true left over from an earlier build can't
        // make select accept an entry that is no longer shown.
        supportLastConnectedOption = false;
        supportQuickConnectOption = false;
        // Once a connect attempt was made, the count stays at 3 whether or not a last connector
        // exists, because the retry entry fills that slot. Example: attempt made, no quick list
        // gives retry, search, toggle.
        if (!getStateManager().getConnectAttemptMade()){
            if (!getStateManager().hasLastStreamConnector()){
                stringCount--;
            }
            else{
                supportLastConnectedOption = true;
            }
        }
        if (getStateManager().hasQuickStreamConnectorList()){
            supportQuickConnectOption = true;
            stringCount++;
        }
        String[] res = getChoiceList();
        if ((res == null) || (res.length != stringCount)){
            res = new String[stringCount];
        }
        int choiceIndex = 0;
        // After a connect attempt, the retry entry takes the first slot instead of reconnect, so the two
        // never appear together.
        if (getStateManager().getConnectAttemptMade()){
            res[choiceIndex++] = Strings.getStrings().get(StringNames.RETRY_CONNECTION_MENU_OPTION);
        }
        else if (supportLastConnectedOption){
            res[choiceIndex++] = Strings.getStrings().get(StringNames.RECONNECT_MENU_OPTION);
        }
        if (supportQuickConnectOption){
            res[choiceIndex++] = Strings.getStrings().get(StringNames.QUICK_CONNECT_MENU_OPTION);
        }
        res[choiceIndex++] = Strings.getStrings().get(StringNames.SEARCH_AND_CONNECT_MENU_OPTION);
        if (getStateManager().isAutoConnectEnabled()){
            res[choiceIndex++] = Strings.getStrings().get(StringNames.AUTO_CONNECT_DISABLE_MENU_OPTION);        
        }
        else{
            res[choiceIndex++] = Strings.getStrings().get(StringNames.AUTO_CONNECT_ENABLE_MENU_OPTION);        
        }
        setChoiceList(res);
    }

    /**
     * Each optional label is accepted only while the current state still offers it, through the
     * flags or the connect-attempt check. Otherwise the choice falls through to
     * IllegalArgumentException. Example: after an attempt, index 0 is Retry and starts connecting
     * again to the last attempted connection.
     */
    public State selectMenuDisconnectedState(int choiceIndex){
        String[] options = getChoiceList();
        if ((choiceIndex < 0) || (choiceIndex > (options.length - 1))){
            throw new IllegalArgumentException();
        }
        String choice = getChoiceList()[choiceIndex];
        State nextState;
        if (choice.equals(Strings.getStrings().get(StringNames.RECONNECT_MENU_OPTION))
                && supportLastConnectedOption){
            nextState = getStateManager().getConnectingToLastState();
        }
        else if (choice.equals(Strings.getStrings().get(StringNames.RETRY_CONNECTION_MENU_OPTION))
                && getStateManager().getConnectAttemptMade()){
            // The disconnected menu is passed as the second argument of getConnectingState, where
            // the device lists pass themselves.
            nextState = getStateManager()
                    .getConnectingState(getStateManager().getLastAttemptedConnection(),
                            getStateManager().getMenuDisconnectedState());
        }
        else if (choice.equals(Strings.getStrings().get(StringNames.QUICK_CONNECT_MENU_OPTION))
                && supportQuickConnectOption){

            nextState = getStateManager().getShowingQuickConnectDeviceListState();
        }
        else if (choice.equals(Strings.getStrings().get(StringNames.SEARCH_AND_CONNECT_MENU_OPTION))){
            nextState = getStateManager().getSearchingForDeviceState();
        }
        else if (choice.equals(Strings.getStrings().get(StringNames.AUTO_CONNECT_DISABLE_MENU_OPTION))){
            nextState = setAutoConnectEnabled(false, getStateManager().getMenuDisconnectedState());
        }
        else if (choice.equals(Strings.getStrings().get(StringNames.AUTO_CONNECT_ENABLE_MENU_OPTION))){
            nextState = setAutoConnectEnabled(true, getStateManager().getMenuDisconnectedState());
        }
        else{
            throw new IllegalArgumentException();
        }

        return getStateManager().transition(this, nextState);
    }

    /**
     * Stores the new setting first, then returns the message state built for that value and the
     * given state. The caller then transitions to it.
     */
    protected State setAutoConnectEnabled(boolean value,State state){

        getStateManager().setAutoConnectEnabled(value);

        return getStateManager().getAutoConnectSettingChangedMessageState(value, state);
    }

    /**
     * Back from either device list returns to the disconnected menu.
     */
    protected void initShowingDeviceListStates(){
        setBackState(getStateManager().getMenuDisconnectedState());
    }

    protected void startShowingDeviceListStates(){
        setTitle(Strings.getStrings().get(StringNames.CONTROLLER_TITLE));
        updateChoiceListShowingDeviceListStates();                
    }

    /**
     * The bounds check happens inside the connector lookup. A null element in the list is also
     * rejected, and this list state is handed to getConnectingState.
     */
    public State selectShowingDeviceListStates(int choiceIndex){
        IStreamConnector streamConnector = getStreamConnectorShowingDeviceListStates(choiceIndex);
        if (streamConnector == null){
            throw new IllegalArgumentException();
        }
        State nextState = getStateManager().getConnectingState(streamConnector, this);
        return getStateManager().transition(this, nextState);
    }

    /**
     * Labels are connector names in list order, so index i in the UI maps to elementAt(i) in
     * select only while the underlying list is unchanged. Unlike the menus, this always allocates
     * a new array.
     */
    protected void updateChoiceListShowingDeviceListStates(){
        Vector<IStreamConnector> streamConnectorList = getStreamConnectorListShowingDeviceListStates();
        String[] res = new String[streamConnectorList.size()];
        for (int i = 0; i < res.length; i++){
            res[i] = streamConnectorList.elementAt(i).getName();
        }
        setChoiceList(res);
    }

    /**
     * The list is fetched again at selection time rather than read from the displayed labels.
     */
    protected IStreamConnector getStreamConnectorShowingDeviceListStates(int choiceIndex){
        Vector<IStreamConnector> streamConnectorList = getStreamConnectorListShowingDeviceListStates();
        if ((choiceIndex < 0) || (choiceIndex > (streamConnectorList.size() - 1))){
            throw new IllegalArgumentException();
        }
        return (streamConnectorList.elementAt(choiceIndex));
    }

    /**
     * The discovered list comes from the device search and the quick list from the state manager.
     * The menu types throw here.
     */
    protected Vector<IStreamConnector> getStreamConnectorListShowingDeviceListStates(){
        switch (stateType){
        case SHOWING_DISCOVERED_DEVICE_LIST_STATE : return getStateManager().getDeviceSearch().getStreamConnectorList();
        case SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE : return getStateManager().getQuickStreamConnectorList();
        default: throw new IllegalStateException();
        }
    }

}
