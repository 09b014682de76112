/*
 * Drives the controller menu of ControllerAndroidUi under Robolectric, the way a user would. A
 * request on ui only records an activity start; open() builds that activity, and the menu's
 * dialogs then appear on the main looper, some after background work such as a device search or a
 * connection. The helpers await, choose and ok poll for a dialog by its message or list item and
 * then click it, idling the looper after each click so its handler runs. Each test builds a new
 * Controller and ui and ends by finishing the last opened menu.
 */
package com.ixrilia.zc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.ixrilia.zc.ui.android.ControllerAndroidUi;
import com.ixrilia.zc.ui.android.HidDeviceCheckDialog;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ControllerMenuTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a new, unconnected controller; zc.isEnabled() is the connection state the
     * tests assert.
     */
    private final Controller zc = new Controller(Controller.TYPE_FULL);
    private final ControllerAndroidUi ui = new ControllerAndroidUi(app, zc);
    private ControllerAndroidUi.Activity shown;

    @After
    public void closeMenu() {
        if (shown != null) {
            shown.finish(); // lets the next test's request through
        }
    }

    /**
     * Adds an input device with source SOURCE_GAMEPAD to the shadow InputManager; the search lists
     * it as "Pad(id)", for example "Pad(21)" for id 21.
     */
    private void addGamepad(int id) {
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder().setId(id)
                .setName("Pad").setSources(InputDevice.SOURCE_GAMEPAD).build());
    }

    /* Starts the menu activity that the last request asked for. */
    private ControllerAndroidUi.Activity open() {
        // getNextStartedActivity hands over the intent from the last showControllerMenu or
        // startConnectionProcess call, and setup() takes the activity through create, start and
        // resume.
        return shown = Robolectric.buildActivity(ControllerAndroidUi.Activity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /* Runs the main looper until the shown dialog holds the text. */
    private AlertDialog await(String text) throws InterruptedException {
        // Gives the dialog up to 500 rounds of idling plus a 10 ms sleep, about five seconds,
        // because background work posts the dialog to the main thread. A dialog without a list
        // view matches on its message, and a dialog with a list matches on its items.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && (d.getListView() == null
                    ? text.equals(String.valueOf(shadowOf(d).getMessage())) : Arrays.asList(items()).contains(text))) {
                return d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog with " + text);
    }

    private void choose(String choice) throws InterruptedException {
        // The click goes to the position of the choice among the current items, and the idle lets
        // the item's handler run before the caller continues.
        shadowOf(await(choice)).clickOnItem(Arrays.asList(items()).indexOf(choice));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ok(String message) throws InterruptedException {
        await(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that pending dialog changes are shown, then copies the latest dialog's items
     * into a String array so the tests can compare them with assertArrayEquals.
     */
    private String[] items() {
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.asList(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems())
                .toArray(new String[0]);
    }

    @Test
    public void searchConnectThenDisconnect() throws Exception {
        addGamepad(21);
        ui.showControllerMenu();
        assertFalse(open().isFinishing());
        // With a gamepad present, nothing connected and auto-connect on, the menu offers only
        // these two items.
        assertArrayEquals(new String[] {"Search and connect", "Disable auto-connect"}, items());
        choose("Search and connect");
        choose("Pad(21)");
        ok("Connection succeeded");
        assertTrue(zc.isEnabled());
        // Closing the success message finishes the menu activity that owns it.
        assertTrue(ShadowDialog.getLatestDialog().getOwnerActivity().isFinishing());

        // Opens a second menu, which now offers "Disconnect" because the controller is connected.
        ui.showControllerMenu();
        ControllerAndroidUi.Activity menu = open();
        choose("Disconnect");
        ok("Disconnected");
        assertFalse(zc.isEnabled());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void autoConnectToggle() throws Exception {
        ui.showControllerMenu();
        open();
        choose("Disable auto-connect");
        ok("Auto-connect disabled");
        // The choice is saved in AndroidApplicationStorage, and the reopened list offers the
        // opposite action.
        assertFalse(AndroidApplicationStorage.getStorage(app).isAutoConnectEnabled());
        assertArrayEquals(new String[] {"Search and connect", "Enable auto-connect"}, items());

        // with auto-connect off, the connection process shows the menu in place of the last connector
        ShadowDialog.getLatestDialog().cancel();
        // Idling lets the cancel take effect before the next request.
        shadowOf(Looper.getMainLooper()).idle();
        addGamepad(23);
        // Puts the gamepad's connector in slot 0, where the connection process looks for the last
        // connector.
        AndroidApplicationStorage.getStorage(app).setLastStreamConnector(0,
                DeviceFactory.getStreamConnector("Pad(23)", "hid://gamepad/23"));
        ui.startConnectionProcess();
        open();
        // "Reconnect" appears because a last connector is stored; the controller stays
        // disconnected because no connection was tried.
        assertArrayEquals(new String[] {"Reconnect", "Search and connect", "Enable auto-connect"}, items());
        assertFalse(zc.isEnabled());
    }

    @Test
    public void connectionProcessUsesLastConnectorAndUnexpectedDisconnectIsTold() throws Exception {
        addGamepad(22);
        AndroidApplicationStorage.getStorage(app).setLastStreamConnector(0,
                DeviceFactory.getStreamConnector("Pad(22)", "hid://gamepad/22"));
        // Auto-connect is on here, so the process connects straight to the stored connector and
        // only shows the success message.
        ui.startConnectionProcess();
        open();
        ok("Connection succeeded");
        assertTrue(zc.isEnabled());

        zc.disconnect();
        // Disconnects on purpose, then asks for the unexpected-disconnect menu: it shows a message
        // first and then a menu that includes "Reconnect" for the stored connector.
        ui.showControllerMenuForUnexpectedDisconnect();
        open();
        ok("Controller disconnected unexpectedly");
        assertArrayEquals(new String[] {"Reconnect", "Search and connect", "Disable auto-connect"}, items());
    }

    @Test
    public void backReturnsToStateBeforeAndCancelStopsSearch() throws Exception {
        addGamepad(23);
        // A bonded Bluetooth device and an enabled adapter give the search a wireless part in
        // addition to the gamepad.
        BluetoothDevice js1 = AndroidDeviceFactory.getBluetoothAdapter().getRemoteDevice("00:11:22:00:00:23");
        shadowOf(js1).setName("Ixrilia JS1");
        shadowOf(AndroidDeviceFactory.getBluetoothAdapter()).setEnabled(true);
        shadowOf(AndroidDeviceFactory.getBluetoothAdapter()).setBondedDevices(Collections.singleton(js1));
        ui.showControllerMenu();
        open();
        choose("Search and connect");
        // Cancelling the device list returns to the top menu unchanged.
        await("Pad(23)").cancel();
        assertArrayEquals(new String[] {"Search and connect", "Disable auto-connect"}, items());

        // the search waits for the Bluetooth adapter while it is held here
        synchronized (shadowOf(AndroidDeviceFactory.getBluetoothAdapter())) {
            // While this block holds the lock, the search cannot finish. The "Searching" dialog
            // stays up to be cancelled, and the cancel shows "Canceling device discovery...". The
            // top menu returns only after the block ends.
            choose("Search and connect");
            await("Searching for Wireless Devices...").cancel();
            await("Canceling device discovery...");
        }
        await("Search and connect");
        assertArrayEquals(new String[] {"Search and connect", "Disable auto-connect"}, items());

        // Cancelling the top menu finishes its activity.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().getOwnerActivity().isFinishing());
    }

    @Test
    public void menuActivityWithoutItsManagerFinishes() {
        // Built directly, with no request from ui behind it, the activity finishes itself.
        assertTrue(Robolectric.buildActivity(ControllerAndroidUi.Activity.class).setup().get().isFinishing());
    }

    @Test
    public void hidDeviceCheckAnswersArcadeOrKeyboard() throws Exception {
        ui.showControllerMenu();
        open();
        // Two arcade-style key presses give true; a single Enter gives false.
        assertTrue(check(KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E));
        assertFalse(check(KeyEvent.KEYCODE_ENTER));

        // With no activity set, waitForUserChoice throws IOException instead of waiting for a
        // dialog.
        IxriliaActivityManager.setActivity(null);
        try {
            HidDeviceCheckDialog.waitForUserChoice(5);
            fail();
        } catch (IOException expected) {
        }
    }

    /**
     * waitForUserChoice blocks until it gets an answer, but its dialog needs the main looper,
     * which this thread drives. So the call runs on its own thread while this one sends the keys
     * and idles the looper. Each key is sent as down, then up, from device id 5.
     */
    private boolean check(int... keys) throws Exception {
        FutureTask<Boolean> choice = new FutureTask<Boolean>(new Callable<Boolean>() {
            public Boolean call() throws IOException {
                return HidDeviceCheckDialog.waitForUserChoice(5);
            }
        });
        new Thread(choice).start();
        Dialog d = await("Press Enter on a keyboard, or two buttons on an arcade stick");
        for (int key : keys) {
            KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, 0, 0, 5, 0);
            d.dispatchKeyEvent(down);
            d.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
        }
        // There is no time limit: if the choice never completes, the test hangs here.
        while (!choice.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        d.dismiss(); // done by removeDialog on Android, not by Robolectric's shadow
        shadowOf(Looper.getMainLooper()).idle();
        // get() returns the answer; if waitForUserChoice threw, get() rethrows it wrapped in an
        // ExecutionException.
        return choice.get();
    }
}
