/*
 * Drives the input manager over its network path under Robolectric. One test sends
 * motion-controller datagrams through sendOvernet and checks the attach, position, touch and
 * detach events that the pad activity records. The other binds a stub companion service and
 * records its listener calls over two resume and pause cycles. Both tests start from freshApp and
 * call AddProtocal, Connect and later Disconnect on the singleton manager, in that order.
 */
package com.cyveto.zenralia.input;

import static com.cyveto.zenralia.input.InputTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.input.controller.IMjControllerListener;
import com.cyveto.zenralia.input.controller.IMjControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenraliaOverNetTest {

    @Test
    public void motionControllerDatagramAttachesAndReportsTouch() throws Exception {
        PadActivity activity = freshApp(false);
        ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager();
        manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
        manager.Connect(activity, null);
        String name = "zenralia-motion_A";
        // the timestamp's top byte (57) is past 0x7f
        await(() -> {
            try {
                // The datagram is sent again on each poll until the touch event shows up, because
                // early sends may arrive before the manager is listening. The expected list below
                // holds one position and one touch event, so the repeats must add none.
                sendOvernet('J', 200, 100, 0x80000001L);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return activity.events.contains("touch " + name + " true");
        });
        // The 'X' datagram adds no event of its own. The next 'J' is still reported, even though
        // its timestamp is below the one just sent.
        sendOvernet('X', 10, 10, 0x80000003L);
        sendOvernet('J', 100, 50, 0x80000002L);
        // Positions are the raw values over 255, so 100 and 50 become 100/255f and 50/255f.
        await(() -> activity.events.contains("pos " + name + " " + 100 / 255f + " " + 50 / 255f));
        // Disconnect has to run before the final check, because it produces the detached event
        // that ends the expected list.
        manager.Disconnect();

        assertEquals(Arrays.asList("attached " + name, "pos " + name + " " + 200 / 255f + " " + 100 / 255f,
                "touch " + name + " true", "pos " + name + " " + 100 / 255f + " " + 50 / 255f, "detached " + name),
                activity.of(name));
        // the page gets the datagram as it came, 110 bytes
        assertTrue(ZenraliaSDK.NativeCalls.contains("SendControllerData 110"));
    }

    @Test
    public void companionServiceHasOneListenerPerResumeUnderOneKey() throws Exception {
        PadActivity activity = freshApp(true);
        List<String> calls = new ArrayList<String>();
        IMjControllerService.Stub service = new IMjControllerService.Stub() {
            public void registerListener(int mode, String key, IMjControllerListener listener) { calls.add("register " + key); }
            public void unregisterListener(String key) { calls.add("unregister " + key); }
        };
        // Robolectric hands this stub to any bindService call whose intent carries the service
        // action and the companion package, so the manager's binding lands on it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(MJ_SERVICE_ACTION).setPackage("com.cyveto.mj"), new ComponentName("com.cyveto.mj", "Service"), service);
        // the pay dialog: every resume adds the protocol and connects, every pause disconnects
        ZenraliaInputManager manager = ZenraliaInputManager.getZenraliaInputManager();
        for (int resume = 0; resume < 2; resume++) {
            manager.AddProtocal(ZenraliaInputManager.Protocol_Bluetooth);
            manager.Connect(activity, null);
            // Idling the main looper delivers the service connection before Disconnect. Each cycle
            // must then register once and unregister once, so listeners never stack up.
            shadowOf(Looper.getMainLooper()).idle();
            manager.Disconnect();
        }

        // The key depends only on the app's package, so both cycles use the same key and each
        // register is matched by an unregister.
        String key = "mjsdk://" + activity.getPackageName();
        assertEquals(Arrays.asList("register " + key, "unregister " + key, "register " + key, "unregister " + key), calls);
    }
}
