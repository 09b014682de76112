/*
 * Tests the SDK layer below the menus under Robolectric, using shadow Bluetooth, input devices and
 * package data. The covered paths are device search, HID gamepad events routed through the shared
 * HidEventAdapterManager to a Controller, serial-port frames fed through a shadow Bluetooth
 * socket, storage of the last connector, XML HID mappings, a preference read from the shared app,
 * and the choice of connector. A test that connects uses listened(), whose callbacks append one
 * line per event to events. Each test then compares that list, in order, with the expected status,
 * button and joystick lines.
 */
package com.ixrilia.zc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.internal.AndroidLibUtil;
import com.ixrilia.util.Strings;
import com.ixrilia.zc.event.ButtonEvent;
import com.ixrilia.zc.hid.android.HidEventAdapterManager;
import com.ixrilia.zc.hid.android.HidEventConfigure;
import com.ixrilia.zc.hid.android.HidEventConfigureManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerSdkTest {

    /**
     * Synchronized because events can arrive while the test thread is reading the list, as the
     * polling in awaitEvents assumes.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The adapter manager is a single shared instance; the tests feed it key and motion events
     * directly.
     */
    private final HidEventAdapterManager hid = HidEventAdapterManager.getInstance();

    @Before
    public void bluetoothOn() {
        // Both the factory's adapter and the default adapter are switched on, so neither lookup
        // sees Bluetooth as disabled.
        shadowOf(AndroidDeviceFactory.getBluetoothAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Gets a remote device from the factory's adapter by address, names it and marks it bonded;
     * connectors built later for the same address find this device.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice d = AndroidDeviceFactory.getBluetoothAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        return d;
    }

    /**
     * The gamepad reports X and Y axes from -1 to 1 with a flat of 0; these ranges are what
     * joystick values are scaled against.
     */
    private static void addGamepad(int id, String name) {
        InputDevice d = new InputDevice.Builder().setId(id).setName(name)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0f, 0f, 0f)
                .build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(d);
    }

    /**
     * Each line in events records one callback: "connected", "disconnected", "pressed/released ID
     * ACTION" or "moved ID X Y MINX MAXX MINY MAXY".
     */
    private Controller listened() {
        Controller zc = new Controller(Controller.TYPE_FULL);
        zc.addStatusListener(new IStatusListener() {
            public void connected(Configuration configuration) {
                events.add("connected");
            }

            public void disconnected() {
                events.add("disconnected");
            }
        });
        zc.addButtonListener(new IButtonListener() {
            public void buttonPressed(ButtonEvent e) {
                events.add("pressed " + e.getButtonId() + " " + e.getGameAction());
            }

            public void buttonReleased(ButtonEvent e) {
                events.add("released " + e.getButtonId() + " " + e.getGameAction());
            }
        });
        zc.addJoystickListener(new IJoystickListener() {
            public void joystickMoved(int id, int x, int y, int minX, int maxX, int minY, int maxY) {
                events.add("moved " + id + " " + x + " " + y + " " + minX + " " + maxX + " " + minY + " " + maxY);
            }
        });
        return zc;
    }

    /**
     * Sends a down and then an up event from the given device and asserts that the manager
     * consumed both, which needs a connected controller for that device.
     */
    private void press(int deviceId, int keyCode) {
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, deviceId, 0);
        assertTrue(hid.onKeyDown(keyCode, down));
        assertTrue(hid.onKeyUp(keyCode, KeyEvent.changeAction(down, KeyEvent.ACTION_UP)));
    }

    /**
     * Builds a one-pointer ACTION_MOVE event from the joystick source that carries the two axis
     * values, and asserts that the manager consumed it.
     */
    private void move(int deviceId, int axis, float x, int axis2, float y) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.setAxisValue(axis, x);
        c.setAxisValue(axis2, y);
        assertTrue(hid.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {p}, new MotionEvent.PointerCoords[] {c},
                0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0)));
    }

    /**
     * Waits at most about five seconds and returns quietly on timeout; the assertEquals that
     * follows then reports the shortfall.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void searchListsBondedIxriliaDevicesAndGamepads() throws Exception {
        shadowOf(AndroidDeviceFactory.getBluetoothAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(
                Arrays.asList(device("00:11:22:AA:BB:CC", "Ixrilia JS1"), device("00:11:22:33:44:55", "Headset"))));
        addGamepad(7, "Pad");
        IDeviceSearch search = DeviceFactory.getDeviceSearch();
        // The list is read straight after this call, so findDevices must have its results in place
        // when it returns.
        search.findDevices(null);
        List<String> found = new ArrayList<String>();
        for (IStreamConnector c : search.getStreamConnectorList()) {
            found.add(c.getName() + " " + c.getUri());
        }
        assertEquals(Arrays.asList("Ixrilia JS1(AABBCC) btspp://001122aabbcc" + AndroidDeviceSearch.URI_SUFFIX,
                "Pad(7) hid://gamepad/7"), found);
    }

    @Test
    public void hidGamepadEventsReachListenerUntilDeviceGoes() throws Exception {
        addGamepad(8, "Pad");
        Controller zc = listened();
        zc.connect(DeviceFactory.getStreamConnector("Pad(8)", "hid://gamepad/8"));
        press(8, KeyEvent.KEYCODE_BUTTON_A);
        move(8, MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -1f);
        // An event from device 9, which no controller is connected to, is not consumed.
        assertFalse(hid.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_BUTTON_A, 0, 0, 9, 0)));

        // the device goes: the adapter's detach handling disconnects it
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).removeInputDevice(8);
        // Reads the adapter's private static disconnector_ and calls its kick() method directly,
        // so the detach handling runs before the assertions.
        Field f = AndroidHidEventAdapter.class.getDeclaredField("disconnector_");
        f.setAccessible(true);
        Method kick = f.getType().getDeclaredMethod("kick");
        kick.setAccessible(true);
        kick.invoke(f.get(null));
        // The expected values map axis -1 to -128 and 0.5 to 63, with a reported range of -128 to
        // 127; the button is numbered 0.
        assertEquals(Arrays.asList("connected", "pressed 0 " + ButtonEvent.A, "released 0 " + ButtonEvent.A,
                "moved 0 63 -128 -128 127 -128 127", "disconnected"), events);
        assertFalse(zc.isEnabled());
    }

    @Test
    public void serialPortFramesBecomePressesUntilPeerCloses() throws Exception {
        device("00:11:22:00:00:01", "Ixrilia JS1");
        IStreamConnector connector = DeviceFactory.getStreamConnector("Ixrilia JS1(000001)",
                "btspp://001122000001" + AndroidDeviceSearch.URI_SUFFIX);
        Controller zc = listened();
        zc.connect(connector);
        Field f = AndroidStreamConnector.class.getDeclaredField("socket");
        f.setAccessible(true);
        // The shadow socket's input feeder plays the device's side: bytes written to it reach the
        // connector as if they came from the device.
        OutputStream peer = shadowOf((BluetoothSocket) f.get(connector)).getInputStreamFeeder();
        // According to the expected list, this frame gives "pressed 0 0" and "pressed 2 0", which
        // together with "connected" makes the three events awaited.
        peer.write(new byte[] {1, 0x05});
        awaitEvents(3);
        // This frame gives "released 0 0" and "pressed 8 0".
        peer.write(new byte[] {2, 0x04, 0x01});
        awaitEvents(5);
        // Closing the feeder ends the stream, which leads to "disconnected" and an unconnected
        // connector.
        peer.close();
        awaitEvents(6);
        assertEquals(Arrays.asList("connected", "pressed 0 0", "pressed 2 0", "released 0 0", "pressed 8 0",
                "disconnected"), events);
        assertFalse(connector.isConnected());
    }

    @Test
    public void storageKeepsLastConnectorAndAutoConnect() throws Exception {
        // A new storage reports auto-connect as on.
        IStorage storage = AndroidApplicationStorage.getStorage(RuntimeEnvironment.getApplication());
        assertTrue(storage.isAutoConnectEnabled());
        storage.setAutoConnectEnabled(false);
        String uri = "btspp://001122000002" + AndroidDeviceSearch.URI_SUFFIX;
        // A name holding '|' and a backslash must come back unchanged from a fresh getStorage,
        // which reads the saved values.
        storage.setLastStreamConnector(0, new AndroidStreamConnector("JS1 |2\\", uri));

        IStorage again = AndroidApplicationStorage.getStorage(RuntimeEnvironment.getApplication());
        assertFalse(again.isAutoConnectEnabled());
        IStreamConnector last = again.getLastStreamConnector(0);
        assertEquals("JS1 |2\\", last.getName());
        assertEquals(uri, last.getUri());
        assertTrue(last instanceof AndroidStreamConnector);
        // Slot 1 was never set, so it reads as null.
        assertNull(again.getLastStreamConnector(1));
    }

    @Test
    public void hidConfigurationFromXmlMapsTheDevice() throws Exception {
        // The mapping turns Android's KEYCODE_BUTTON_X into the START button and uses AXIS_Z and
        // AXIS_RZ as the joystick, both from -1 to 1, for a device named "Mapped Pad".
        String xml = "<HIDConfigurations><FileVersionNumber value=\"2\"/>"
                + "<HIDDeviceConfig><DeviceName value=\"Mapped Pad\"/><ButtonList>"
                + "<Button buttonCode=\"START\" androidKeyCode=\"KEYCODE_BUTTON_X\" label=\"go\"/></ButtonList>"
                + "<JoystickList><Joystick><XAxis axisId=\"AXIS_Z\" max=\"1\" min=\"-1\" flat=\"0\"/>"
                + "<YAxis axisId=\"AXIS_RZ\" max=\"1\" min=\"-1\" flat=\"0\"/></Joystick></JoystickList>"
                + "</HIDDeviceConfig></HIDConfigurations>";
        HidEventConfigureManager.loadConfigurationFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        HidEventConfigure conf = HidEventConfigureManager.findForInputDeviceName("Mapped Pad");
        assertEquals(Collections.singleton("Mapped Pad"), conf.getInputDeviceNameSet());
        assertEquals(KeyEvent.KEYCODE_BUTTON_X, conf.getButtonList().get(0).getAndroidKeyCode());

        addGamepad(10, "Mapped Pad");
        Controller zc = listened();
        zc.connect(DeviceFactory.getStreamConnector("Mapped Pad(10)", "hid://gamepad/10"));
        press(10, KeyEvent.KEYCODE_BUTTON_X);
        // With the mapping, pressing X reports START, and Z=1, RZ=0 reports 127 and 0.
        move(10, MotionEvent.AXIS_Z, 1f, MotionEvent.AXIS_RZ, 0f);
        zc.disconnect();
        assertEquals(Arrays.asList("connected", "pressed 0 " + ButtonEvent.START, "released 0 " + ButtonEvent.START,
                "moved 0 127 0 -128 127 -128 127", "disconnected"), events);

        try {
            // A truncated document must fail with IOException.
            HidEventConfigureManager.loadConfigurationFromInputStream(new ByteArrayInputStream(
                    "<HIDConfigurations><HIDDeviceConfig><Button/>".getBytes("UTF-8")));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void connectModeIsReadFromTheSharedApp() throws Exception {
        // Installs a fake shared app whose data directory lies inside this app's files, then
        // writes that app's preference file in the XML form SharedPreferences uses;
        // getIntSharedPreference must find 1 there.
        File dataDir = RuntimeEnvironment.getApplication().getDir("shared", 0);
        PackageInfo shared = new PackageInfo();
        shared.packageName = AndroidLibUtil.SHARED_APP_NAME;
        shared.applicationInfo = new ApplicationInfo();
        shared.applicationInfo.packageName = AndroidLibUtil.SHARED_APP_NAME;
        shared.applicationInfo.targetSdkVersion = 34;
        shared.applicationInfo.dataDir = dataDir.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(shared);
        // the file as the shared app saves it
        File prefs = new File(dataDir, "shared_prefs/" + AndroidLibUtil.PREFERENCE_FILE + ".xml");
        prefs.getParentFile().mkdirs();
        Files.write(prefs.toPath(), ("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n"
                + "<int name=\"" + AndroidLibUtil.KEY_CONNECT_MODE + "\" value=\"1\" />\n</map>\n").getBytes("UTF-8"));
        assertEquals(1, AndroidLibUtil.getIntSharedPreference(AndroidLibUtil.KEY_CONNECT_MODE));
    }

    @Test
    public void stringTableReadsUtf16() throws Exception {
        // Calls the private readInputStreamFully by reflection; getBytes("UTF-16") writes a
        // byte-order mark, and the text must still come back exactly.
        Method read = Strings.class.getDeclaredMethod("readInputStreamFully", InputStream.class, String.class);
        read.setAccessible(true);
        assertEquals("Back\nOK", read.invoke(null, new ByteArrayInputStream("Back\nOK".getBytes("UTF-16")), "UTF-16"));
    }

    @Test
    public void gattConnectWithoutTheServiceFails() throws Exception {
        // No GATT service is set up for this shadow device, so connect must throw IOException and
        // leave the connector unconnected.
        MotorolaRazrGattConnector c = new MotorolaRazrGattConnector(device("00:11:22:00:00:04", "Ixrilia JS1"),
                "btspp://001122000004" + AndroidDeviceSearch.URI_SUFFIX, "Ixrilia JS1(000004)");
        try {
            c.connect();
            fail();
        } catch (IOException expected) {
        }
        assertFalse(c.isConnected());
    }

    @Test
    public void bleFallsBackToSerialPortForClassicDevice() {
        device("00:11:22:00:00:03", "Ixrilia JS1");
        IStreamConnector c = DeviceFactory.getStreamConnector("Ixrilia JS1(000003)",
                "btspp://001122000003" + AndroidDeviceSearch.URI_SUFFIX);
        // Under Robolectric the factory reports the SAMSUNG device type, and for this classic
        // bonded device it returns an AndroidStreamConnector.
        assertEquals(LowEnergyConnectorFactory.DeviceType.SAMSUNG, LowEnergyConnectorFactory.getDeviceType());
        assertTrue(c instanceof AndroidStreamConnector);
    }
}
