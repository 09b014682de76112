package com.ixrilia.zc;

/**
 * Provides constants for logical names defined in the string properties file.
 * @private
 */
public final class StringNames {
    // no construction allowed
    private StringNames() {
    }

    /** Name for controller activity title. */
    public static final int CONTROLLER_TITLE = 0;
    /** Name for reconnect menu option. */
    public static final int RECONNECT_MENU_OPTION = 1;
    /** Name for connect menu option. */
    public static final int QUICK_CONNECT_MENU_OPTION = 2;
    /** Name for search menu option. */
    public static final int SEARCH_AND_CONNECT_MENU_OPTION = 3;
    /** Name for disconnect menu option. */
    public static final int DISCONNECT_MENU_OPTION = 4;
    /** Name for "Searching for Wireless Devices..." message */
    public static final int SEARCHING_FOR_DEVICES_MESSAGE = 5;
    /** Name for device search progress message */
    public static final int DEVICE_SEARCH_PROGRESS_MESSAGE = 6;
    /** Name for "Retrieving device names..." message */
    public static final int DEVICE_NAME_LOOKUP_PROGRESS = 7;
    /** Name for "Canceling device discovery..." message */
    public static final int CANCELING_DEVICE_DISCOVERY_MESSAGE = 8;
    /** Name for "No devices found" message */
    public static final int NO_DEVICES_FOUND_MESSAGE = 9;
    /** Name for "Connecting to Controller..." message */
    public static final int CONNECTING_TO_CONTROLLER_MESSAGE = 10;
    /** Name for connection succeeded message */
    public static final int CONNECTION_WORKED_MESSAGE = 11;
    /** Name for connection failed message */
    public static final int CONNECTION_FAILED_MESSAGE = 12;
    /** Name for "Disconnecting from controller..." message */
    public static final int DISCONNECTING_MESSAGE = 13;
    /** Name for disconnection succeeded message */
    public static final int DISCONNECT_WORKED_MESSAGE = 14;
    /** Name for disconnection failed message */
    public static final int DISCONNECT_FAILED_MESSAGE = 15;
    /** Name for OK button */
    public static final int OK_COMMAND_MESSAGE = 16;
    /** Name for CANCEL button */
    public static final int CANCEL_COMMAND_MESSAGE = 17;
    /** Name for Back button */
    public static final int BACK_COMMAND_MESSAGE = 18;
    /** Name for Enable auto-connect menu option */
    public static final int AUTO_CONNECT_ENABLE_MENU_OPTION = 19;
    /** Name for Disable auto-connect menu option */
    public static final int AUTO_CONNECT_DISABLE_MENU_OPTION = 20;
    /** Name for Auto-connect enabled message */
    public static final int AUTO_CONNECT_ENABLED_MESSAGE = 21;
    /** Name for Auto-connect disabled message */
    public static final int AUTO_CONNECT_DISABLED_MESSAGE = 22;
    /** Name for select command */
    public static final int SELECT_COMMAND_MESSAGE = 23;
    /** Name for try connection again menu option */
    public static final int RETRY_CONNECTION_MENU_OPTION = 24;
    /** Name for search failed message */
    public static final int SEARCH_FAILED_MESSAGE = 25;
    /** Name for search security exception */
    public static final int SEARCH_SECURITY_EXCEPTION_MESSAGE = 26;
    /** Name for connect security exception */
    public static final int CONNECT_SECURITY_EXCEPTION_MESSAGE = 27;
    /** Name for search bluetooth state exception  */
    public static final int SEARCH_BLUETOOTH_STATE_EXCEPTION_MESSAGE = 28;
    /** Name for connect bluetooth state exception  */
    public static final int CONNECT_BLUETOOTH_STATE_EXCEPTION_MESSAGE = 29;
    /** Name for unexpected disconnect message  */
    public static final int UNEXPECTED_DISCONNECT_MESSAGE = 30;
    /** Name for device check message title */
    public static final int HID_DEVICE_CHECK_TITLE = 31;
    /** Name for device check message */
    public static final int HID_DEVICE_CHECK_MESSAGE = 32;
}
