/*
 * Checks the manager type meant for Unreal, which reports events to the native side; the tests
 * read them back as strings from ZenraliaSDK.NativeCalls. connectGamepad builds a fresh app with
 * one bonded Bluetooth device and two gamepads, then waits until the slave reports both connected.
 * Each test starts from that state and disconnects at the end.
 */
package com.cyveto.zenralia.input;

import static com.cyveto.zenralia.input.InputTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.KeyEvent;

import com.cyveto.zenralia.ZenraliaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ZenraliaInputManagerForUnrealTest {

    private ZenraliaInputManager connectGamepad() throws Exception {
        PadActivity activity = freshApp(false);
        addBondedDevice("00:11:22:33:44:55", "pad");
        addGamepad(7, "pad");
        addGamepad(8, "pad2");
        ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager(ZenraliaInputManager.InputManager_Type_For_Unreal);
        manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
        manager.Connect(activity, null);
        // Connecting is asynchronous, so the helper polls until both devices are connected under
        // their name/descriptor keys.
        await(() -> ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().IsConnected("pad/d7")
                && ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().IsConnected("pad2/d8"));
        return manager;
    }

    @Test
    public void keysAxesAndTouchGoToTheRuntime() throws Exception {
        ZenraliaInputManager manager = connectGamepad();
        // The expected lines show BUTTON_1 as 96 with true on the down and false on the up, and
        // the stick's Y of -0.5 as axis 1.
        manager.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1, 0, 0));
        manager.dispatchKeyEvent(key(7, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_1, 0, 100));
        manager.dispatchGenericMotionEvent(stick(7, 0f, -0.5f));
        // a second pad's keys come under its own name
        manager.dispatchKeyEvent(key(8, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1, 0, 0));
        // The datagram is sent again on every poll, because it may arrive before the listener is
        // ready; the loop ends once the touch status has been reported.
        await(() -> {
            try {
                sendOvernet('J', 255, 0, 1);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return ZenraliaSDK.NativeCalls.contains("OnTouchPadStatusChange 1 true");
        });
        manager.Disconnect();

        // containsAll ignores order and extra calls. The touch at x 255 is expected as 1.0 and y 0
        // as 0.0; the message lists every call on failure.
        assertTrue(ZenraliaSDK.NativeCalls.toString(), ZenraliaSDK.NativeCalls.containsAll(java.util.Arrays.asList(
                "OnKeyEvent pad/d7 96 true", "OnKeyEvent pad/d7 96 false", "OnAxisEvent pad/d7 1 -0.5", "OnKeyEvent pad2/d8 96 true",
                "OnTouchPadPos 1 1.0 0.0")));
    }

    @Test
    public void aPadRemovedAfterConnectingIsDisconnected() throws Exception {
        ZenraliaInputManager manager = connectGamepad();
        // Removing id 8 from the shadow InputManager is expected to disconnect only pad2/d8; the
        // await fails the test if that never happens.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).removeInputDevice(8);
        await(() -> !ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().IsConnected("pad2/d8"));
        assertTrue(ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().IsConnected("pad/d7"));
        manager.Disconnect();
    }

    @Test
    public void reloadReadsTheUnrealMap() throws Exception {
        ZenraliaInputManager manager = connectGamepad();
        File userMap = File.createTempFile("InputMap", ".json");
        // A map under "2" for any device name on Bluetooth that sends key 188 (KEYCODE_BUTTON_1)
        // as 100.
        Files.write(userMap.toPath(), ("{\"2\": {\"devices\": [{\"name\": \"*\", \"connection\": [\"bluetooth\"],"
                + " \"keymap\": {\"188\": 100}}]}}").getBytes(StandardCharsets.UTF_8));
        // The reload happens after connecting, so the expected 100 shows the new map applies to a
        // pad that is already attached.
        ZenraliaInputManager.ReloadConfig(userMap.getPath());
        manager.dispatchKeyEvent(key(7, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_1, 0, 0));
        manager.Disconnect();
        userMap.delete();

        assertTrue(ZenraliaSDK.NativeCalls.contains("OnKeyEvent pad/d7 100 true"));
    }
}
