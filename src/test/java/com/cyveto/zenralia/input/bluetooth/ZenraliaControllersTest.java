/*
 * Checks the Bluetooth controller kinds the input manager handles, using Robolectric's Bluetooth
 * shadows for bonded devices, an RFCOMM socket fed byte by byte and a BLE GATT connection. Each
 * test starts from freshApp and lets connect add one protocol and call Connect. It then drives the
 * device and checks either the events the pad activity recorded for the device's name or the state
 * of its socket. Every test calls Disconnect at the end.
 */
package com.cyveto.zenralia.input.bluetooth;

import static com.cyveto.zenralia.input.InputTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import com.cyveto.zenralia.input.ZenraliaInputManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ZenraliaControllersTest {

    /**
     * AddProtocal is called before Connect, the same order the network tests use. The singleton is
     * returned so the test can dispatch events to it and disconnect it.
     */
    private ZenraliaInputManager connect(PadActivity activity, String protocol) {
        ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager();
        manager.AddProtocal(protocol);
        manager.Connect(activity, null);
        return manager;
    }

    @Test
    public void zenralia2DecodesItsScrambledStick() {
        PadActivity activity = freshApp(false);
        addBondedDevice("00:11:22:33:44:55", "Zenralia");
        // The gamepad is registered under input device id 8, which is why the device name ends in
        // /d8.
        addGamepad(8, "Zenralia");
        ZenraliaInputManager manager = connect(activity, ZenraliaInputManager.Protocol_Bluetooth);
        // X=200, Y=100 with their check bits
        manager.dispatchGenericMotionEvent(stick(8, 386 / 4096f, 201 / 4096f));
        // one check bit wrong: the centre
        manager.dispatchGenericMotionEvent(stick(8, 386 / 4096f, 217 / 4096f));
        manager.Disconnect();

        // The moves are the raw stick values less 128: 200 gives 72.0 and 100 gives -28.0. The
        // corrupted sample then yields 0.0 on both axes before the detach.
        assertEquals(Arrays.asList("attached Zenralia/d8", "move Zenralia/d8 0 72.0", "move Zenralia/d8 1 -28.0",
                "move Zenralia/d8 0 0.0", "move Zenralia/d8 1 0.0", "detached Zenralia/d8"), activity.of("Zenralia/d8"));
    }

    @Test
    public void zenralia3FrameOverTheSerialPortGivesKeysAndStick() throws Exception {
        PadActivity activity = freshApp(false);
        addBondedDevice("00:11:22:33:44:66", "Zenralia3");
        ZenraliaInputManager manager = connect(activity, ZenraliaInputManager.Protocol_Bluetooth);
        String name = "Zenralia3/00:11:22:33:44:66";
        // The serial link comes up in the background, so the test waits for the attach before
        // reaching into the device.
        await(() -> activity.events.contains("attached " + name));

        Zenralia3 zenralia3 = (Zenralia3) ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().getZenraliaInputDevice(name);
        // Bytes written to the shadow socket's feeder reach the controller reader as if the device
        // had sent them.
        OutputStream controller = shadowOf(zenralia3.btSocket).getInputStreamFeeder();
        // stick at byte 2 and 3, keys in byte 8 (bit 2: ENTER, BUTTON_A in the map); the frame's
        // first half is read on its own
        InputStream fromController = zenralia3.btSocket.getInputStream();
        controller.write(new byte[]{0, 0, (byte) 200, 100, 0, 0, 0, 0});
        // Waiting until the stream is drained makes the reader take the first eight bytes alone.
        // The device must keep that partial frame and join it with the next write.
        await(() -> {
            try {
                return fromController.available() == 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        // This is the second half of the first frame. Its first byte is frame byte 8, set to 4,
        // which presses key 96.
        controller.write(new byte[]{4, 0, 0, 0, 0, 0, 0, 0});
        // A full sixteen-byte frame with byte 8 clear releases the key, giving the up event the
        // test waits for.
        controller.write(new byte[]{0, 0, (byte) 200, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        await(() -> activity.events.contains("up " + name + " 96"));
        manager.Disconnect();
        controller.close();

        // Only the first five events are checked. The second frame repeats the stick values and
        // adds no move, as the expected list shows.
        assertEquals(Arrays.asList("attached " + name, "down " + name + " 96", "move " + name + " 0 72.0",
                "move " + name + " 1 -28.0", "up " + name + " 96"), activity.of(name).subList(0, 5));
    }

    @Test
    public void zenralia3DisconnectedWhileItsSocketConnectsClosesTheSocket() throws Exception {
        PadActivity activity = freshApp(false);
        BluetoothDevice device = addBondedDevice("00:11:22:33:44:66", "Zenralia3");
        // The test builds the socket for this device and service UUID itself and expects the
        // manager to get the same socket, whose connect blockConnect holds.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(Zenralia3.MY_UUID);
        shadowOf(socket).blockConnect();
        ZenraliaInputManager manager = connect(activity, ZenraliaInputManager.Protocol_Bluetooth);
        // Waiting on isConnected lets the manager's connect call reach the socket before the
        // disconnect arrives.
        await(socket::isConnected);
        // the device goes away before its link is up
        ZenraliaInputManager.getCurrentZenraliaInputManagerSlave().onDisconnect("Zenralia3/00:11:22:33:44:66");
        // Disconnecting the device has to close the socket even though its connect has not
        // returned.
        assertFalse(socket.isConnected());
        manager.Disconnect();
    }

    @Test
    public void zenralia4OverBleJoinsOnceItsServicesAreFound() throws Exception {
        PadActivity activity = freshApp(false);
        BluetoothDevice device = addBondedDevice("00:11:22:33:44:77", "Zenralia4");
        ZenraliaInputManager manager = connect(activity, ZenraliaInputManager.Protocol_Bluetooth_BLE);
        // The scan result is fed straight into the callback the manager registered for the LE
        // scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -40, new byte[0]);
        // the Zenralia5 keyboard is no Zenralia4
        BluetoothDevice keyboard = addBondedDevice("00:11:22:33:44:78", "Zenralia5");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(keyboard, -40, new byte[0]);
        // No GATT connection is opened for the keyboard's name.
        assertTrue(shadowOf(keyboard).getBluetoothGatts().isEmpty());

        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The UUIDs are random, so the test expects the device to join with whatever service and
        // characteristic discovery reports.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        // The attach is awaited only after the service is added and the connection change is
        // simulated, so the device must join once discovery has something to find.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        String name = "Zenralia4/00:11:22:33:44:77";
        await(() -> activity.events.contains("attached " + name));
        data.setValue(new byte[]{5});
        // A one-byte value of 5 comes out as axis 0 at 5.0.
        shadowOf(gatt).readIncomingCharacteristic(data);
        await(() -> activity.events.contains("move " + name + " 0 5.0"));
        manager.Disconnect();
    }
}
