/*
 * Builds the Robolectric fixtures the input tests share. freshApp resets the SDK's static state
 * and returns an activity that records each callback as a text line. The add methods place fake
 * gamepads and bonded Bluetooth devices into the shadow system services, and the event builders
 * make key and motion events tied to a device id. Tests call freshApp first, then add devices,
 * connect a manager and feed it events. await drives the main looper while a test waits for
 * asynchronous results, and sendOvernet reaches the SDK through a real loopback datagram instead
 * of a shadow.
 */
package com.cyveto.zenralia.input;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.base.ZenraliaInputCallback;
import com.cyveto.zenralia.input.base.ZenraliaInputConfig;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactory;
import com.cyveto.zenralia.input.bluetooth.ZenraliaBluetoothFactoryNew;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Shared set-up of the input SDK tests. */
public class InputTestSupport {
    /**
     * This is the intent action that the companion-less case declares unbindable in the shadow
     * application, so binding with it fails.
     */
    public static final String MJ_SERVICE_ACTION = "com.google.vr.vrcore.controller.BIND_MJSDK";

    /** An app whose activity takes the SDK's callbacks; each is written down as a line. */
    public static class PadActivity extends Activity implements ZenraliaInputCallback {
        /**
         * The list is synchronized so lines added from a thread other than the test's do not race
         * with the test's reads.
         */
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        public void onZenraliaDeviceAttached(String name) { events.add("attached " + name); }
        public void onZenraliaDeviceDetached(String name) { events.add("detached " + name); }
        /**
         * events.add always returns true, so every key and move callback reports its event as
         * handled.
         */
        public boolean onZenraliaKeyDown(String name, int code) { return events.add("down " + name + " " + code); }
        public boolean onZenraliaKeyLongPress(String name, int code) { return events.add("long " + name + " " + code); }
        public boolean onZenraliaKeyUp(String name, int code) { return events.add("up " + name + " " + code); }
        public boolean onZenraliaMove(String name, int axis, float value) { return events.add("move " + name + " " + axis + " " + value); }
        public boolean onZenraliaMove(String name, int axis, float x, float y, float z) { return events.add("move " + name + " " + axis + " " + x + " " + y + " " + z); }
        public void onTouchPadPos(String name, float x, float y) { events.add("pos " + name + " " + x + " " + y); }
        public void onTouchPadStatusChange(String name, boolean touched) { events.add("touch " + name + " " + touched); }
        /**
         * Adapter state changes are not recorded, so no test can assert on them.
         */
        public void onBluetoothAdapterStateChanged(int state) { }

        /** The events of one device (a datagram from another test run on this machine may add others). */
        public List<String> of(String name) {
            List<String> list = new ArrayList<String>();
            synchronized (events) {
                // Matches on the second word, the device name; every recorded line has at least
                // two words, so index 1 exists. For "move pad/d7 0 0.5" the name is pad/d7.
                for (String event : events) if (event.split(" ")[1].equals(name)) list.add(event);
            }
            return list;
        }
    }

    /**
     * The SDK as a new process has it (Robolectric keeps static fields from test to test), with
     * Bluetooth allowed; without the companion app (com.cyveto.mj) unless companionApp.
     */
    public static PadActivity freshApp(boolean companionApp) {
        // Nulls the manager, its current slave, both Bluetooth factories and the loaded config,
        // and empties the native call record, so nothing left by an earlier test is found.
        ReflectionHelpers.setStaticField(ZenraliaInputManager.class, "mManager", null);
        ZenraliaInputManager.mInputManagerSlave = null;
        ReflectionHelpers.setStaticField(ZenraliaBluetoothFactoryNew.class, "mFactory", null);
        ReflectionHelpers.setStaticField(ZenraliaBluetoothFactory.class, "mFactory", null);
        ReflectionHelpers.setStaticField(ZenraliaInputConfig.class, "mConfig", null);
        ZenraliaSDK.NativeCalls.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The runtime Bluetooth permissions are granted up front in every test.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        if (!companionApp) {
            // Only the companion-less case declares the action unbindable; otherwise the shadow's
            // default bind behaviour applies.
            shadowOf(app).declareActionUnbindable(MJ_SERVICE_ACTION);
        }
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(PadActivity.class).setup().get();
    }

    /** An attached gamepad with a stick (axes X and Y). */
    public static InputDevice addGamepad(int id, String name) {
        // The descriptor is d plus the id, and the tests expect device names of the form
        // name/descriptor, e.g. pad/d7 for id 7 named pad; both axes range -1..1.
        InputDevice device = new InputDevice.Builder().setId(id).setName(name).setDescriptor("d" + id)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .build();
        // Registering the device with the shadow InputManager lets InputDevice.getDevice(id) find
        // it, which from depends on.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
        return device;
    }

    /** A bonded Bluetooth peripheral, the adapter switched on. */
    public static BluetoothDevice addBondedDevice(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow of the returned device then takes the name, the bonded state and the
        // peripheral class.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setBluetoothClass(new BluetoothClass(BluetoothClass.Device.Major.PERIPHERAL));
        // Copies the adapter's current bonded set before adding, so devices added earlier in the
        // same test stay bonded.
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(adapter).setEnabled(true);
        return device;
    }

    /** An event from the device as the system hands it on (Robolectric's events look their device up in the shadow). */
    private static <T extends InputEvent> T from(int deviceId, T event) {
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(InputDevice.getDevice(deviceId));
        return event;
    }

    public static KeyEvent key(int deviceId, int action, int code, int repeat, long heldMs) {
        // A down time of 1000 and an event time of 1000 + heldMs give the held duration, e.g.
        // heldMs 1500 with repeat 1 is the long press the tests expect; meta state, scan code and
        // flags are 0.
        return from(deviceId, new KeyEvent(1000, 1000 + heldMs, action, code, repeat, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    public static MotionEvent stick(int deviceId, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        // One pointer with only X and Y set, so every other axis reads 0; the down and event times
        // are both 0.
        return from(deviceId, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    /** A move of the given axes to the given values. */
    public static MotionEvent motion(int deviceId, int[] axes, float... values) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        // axes and values pair by index, so values needs at least axes.length entries or the loop
        // throws.
        for (int i = 0; i < axes.length; i++) coords.setAxisValue(axes[i], values[i]);
        return from(deviceId, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[]{properties},
                new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the deadline, so a condition that becomes true on the
        // last poll still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs the tasks already queued on the main looper, so posted callbacks and
            // delivered broadcasts take effect before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            // The sleep gives work on other threads, such as receiving a datagram, time to advance
            // between polls.
            Thread.sleep(20);
        }
    }

    /**
     * A datagram of the over-net motion controller: header 'M', second, version 1, controller A
     * connected and touched at (touchX, touchY), the timestamp at byte 54 (little-endian).
     */
    public static void sendOvernet(char second, int touchX, int touchY, long timestamp) throws Exception {
        // Bytes that are not set stay 0; the packet is always 110 bytes long.
        byte[] d = new byte[110];
        d[0] = 'M';
        d[1] = (byte) second;
        d[2] = 1;
        d[4] = 0x11;
        d[6] = 1;
        d[8] = (byte) touchX;
        d[9] = (byte) touchY;
        // Only the low four bytes of timestamp are written, lowest first, e.g. a timestamp of 1
        // gives 01 00 00 00 at bytes 54 to 57.
        for (int i = 0; i < 4; i++) d[54 + i] = (byte) (timestamp >> (8 * i));
        try (DatagramSocket socket = new DatagramSocket()) {
            // The packet goes to the loopback address, so only a listener on this machine receives
            // it.
            socket.send(new DatagramPacket(d, d.length, InetAddress.getLoopbackAddress(), 16169));
        }
    }
}
