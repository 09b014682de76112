/*
 * Exercises the default manager type, which delivers callbacks to the activity; the tests read
 * them back from PadActivity's recorded lines. Each test builds a fresh app, adds shadow devices,
 * connects with the Bluetooth protocol and disconnects at the end. The covered cases are keys and
 * long presses, sticks, the volume key setting and the BLE manager type. They also include axis
 * range mapping from a user map, copying and reloading the default map, the device list with
 * disconnect by type, and devices attached by broadcast after connecting.
 */
package com.cyveto.zenralia.input;

import static com.cyveto.zenralia.input.InputTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cyveto.zenralia.input.base.DeviceType;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZenraliaInputManagerTest {

    /**
     * A null second argument leaves the default map in use; the axis test passes a map file path
     * in that place.
     */
    private ZenraliaInputManager connect(PadActivity activity) {
        ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager();
        manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
        manager.Connect(activity, null);
        return manager;
    }

    @Test
    public void gamepadKeysStickAndDetachReachTheActivity() {
        PadActivity activity = freshApp(false);
        addGamepad(7, "pad");
        ZenraliaInputManager manager = connect(activity);

        manager.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1, 0, 0));
        // Repeat 1 with 1500 ms held makes the second down arrive as a long press rather than
        // another down.
        manager.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1, 1, 1500));
        manager.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1, 0, 1600));
        manager.dispatchGenericMotionEvent(stick(7, 0.5f, 0f));
        // With volume keys set not to be sent, dispatch returns false for VOLUME_UP, and the
        // expected list below holds no volume line.
        manager.SetSendVolumeKeyEventStatus(ZenraliaInputManager.ZENRALIA_NOT_SEND_VOLUME_KEY_EVENT);
        assertFalse(manager.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0, 0)));
        manager.Disconnect();

        // BUTTON_1 is BUTTON_A (96) in the default map
        assertEquals(Arrays.asList("attached pad/d7", "down pad/d7 96", "long pad/d7 96", "up pad/d7 96",
                "move pad/d7 0 0.5", "detached pad/d7"), activity.of("pad/d7"));
    }

    @Test
    public void managerAskedForWithTheBleTypeConnects() {
        PadActivity activity = freshApp(false);
        addGamepad(7, "pad");
        // Asked for by the BLE type, the manager still takes the Bluetooth protocol and attaches
        // the gamepad the way the default type does.
        ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_For_BLE);
        manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
        manager.Connect(activity, null);
        manager.Disconnect();

        assertEquals(Arrays.asList("attached pad/d7", "detached pad/d7"), activity.of("pad/d7"));
    }

    @Test
    public void axesGoFromTheirOwnRangeToTheMapsRange() throws Exception {
        PadActivity activity = freshApp(false);
        InputDevice pad = new InputDevice.Builder().setId(7).setName("pad").setDescriptor("d7")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_LTRIGGER, InputDevice.SOURCE_JOYSTICK, 0, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_RTRIGGER, InputDevice.SOURCE_JOYSTICK, 0, 1, 0, 0, 0).build();
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(pad);
        // a stick and a trigger as one 3-axis move, the other trigger alone, both to -1..1
        File userMap = File.createTempFile("InputMap", ".json");
        // Map 1 for the device named pad: axes 0 (X) and 17 (LTRIGGER) form one set sent as axis
        // 0, and axis 18 (RTRIGGER) is sent alone as 18.
        Files.write(userMap.toPath(), ("{\"1\": {\"devices\": [{\"name\": \"pad\", \"connection\": [\"bluetooth\"],"
                + " \"axisSets\": [{\"x\": 0, \"y\": 17, \"des\": 0}], \"axisSingles\": [{\"src\": 18, \"des\": 18}]}]}}")
                .getBytes(StandardCharsets.UTF_8));
        ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager();
        manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
        manager.Connect(activity, userMap.getPath());
        int[] axes = {MotionEvent.AXIS_X, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER};
        // The assertion expects one set move, from the first event, and one single move, from the
        // second. The trigger's 0.5 in 0..1 becomes 2 × 0.5 − 1 = 0.0, and the second event's 1
        // becomes 2 × 1 − 1 = 1.0.
        manager.dispatchGenericMotionEvent(motion(7, axes, 0.5f, 0.5f, 0f));
        manager.dispatchGenericMotionEvent(motion(7, axes, 0.5f, 0.5f, 1f));
        manager.Disconnect();
        userMap.delete();

        // the trigger's middle is the middle of -1..1, its end the end
        assertEquals(Arrays.asList("attached pad/d7", "move pad/d7 0 0.5 0.0 0.0", "move pad/d7 18 1.0", "detached pad/d7"),
                activity.of("pad/d7"));
    }

    @Test
    public void defaultMapCopiesToAFileAndAReloadOfItChangesAKey() throws Exception {
        PadActivity activity = freshApp(false);
        addGamepad(7, "pad");
        ZenraliaInputManager manager = connect(activity);

        // The test expects this file to hold the bundled default map byte for byte.
        String path = ZenraliaInputManagerBaseClass.GetDefaultInputmapFile(activity);
        String map = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        try (InputStream bundled = activity.getAssets().open("ZenraliaSDK/InputMap_zenralia_default.json")) {
            assertEquals(new String(bundled.readAllBytes(), StandardCharsets.UTF_8), map);
        }
        // the first entry is map 1's plain HID device ("*"): BUTTON_1 becomes BUTTON_B (97)
        Files.write(Paths.get(path), map.replaceFirst("\"188\": 96", "\"188\": 97").getBytes(StandardCharsets.UTF_8));
        // replaceFirst changes only the first "188": 96 entry, and the reload must apply to the
        // pad that is already connected.
        ZenraliaInputManager.ReloadConfig(path);
        manager.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1, 0, 0));
        manager.Disconnect();

        assertTrue(activity.events.toString(), activity.events.contains("down pad/d7 97"));
    }

    @Test
    public void airMouseCallsListAnAttachedDeviceAndDisconnectItByType() throws Exception {
        PadActivity activity = freshApp(false);
        addBondedDevice("00:11:22:33:44:55", "mouse");
        addGamepad(7, "mouse");
        connect(activity);
        ZenraliaInputManagerBaseClass manager = ZenraliaInputManager.getCurrentZenraliaInputManagerSlave();

        // getDeviceList returns a JSON array string; its one entry is the pad named mouse, typed
        // as a general Bluetooth device because a bonded device has the same name.
        JSONObject device = new JSONArray(manager.getDeviceList()).getJSONObject(0);
        assertEquals("mouse/d7", device.getString("name"));
        assertEquals(DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL, device.getInt("type"));
        // After disconnecting by type the list is "[]", and the activity's second line for the
        // device is its detach.
        assertTrue(manager.disconnectDevice(DeviceType.DEVICE_TYPE_BLUETOOTH_GENERAL));
        assertEquals("[]", manager.getDeviceList());
        assertEquals("detached mouse/d7", activity.of("mouse/d7").get(1));
        manager.Disconnect();
    }

    @Test
    public void bluetoothControllersConnectingOneAfterAnotherAreBothAttached() throws Exception {
        PadActivity activity = freshApp(false);
        ZenraliaInputManager manager = connect(activity);
        for (int i = 1; i <= 2; i++) {
            BluetoothDevice device = addBondedDevice("00:11:22:33:44:5" + i, "pad" + i);
            addGamepad(i, "pad" + i);
            // Each pad arrives by an ACL-connected broadcast after Connect, so the second pass
            // checks that an earlier attach does not block a later one.
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            String attached = "attached pad" + i + "/d" + i;
            // attached is a new effectively final local on each pass, so the lambda can capture
            // it.
            await(() -> activity.events.contains(attached));
        }
        manager.Disconnect();
    }
}
