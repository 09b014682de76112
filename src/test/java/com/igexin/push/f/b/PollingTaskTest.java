/*
 * Checks what g.D holds after Robolectric's main-looper clock advances by k.G milliseconds, across
 * changes to e's state, to the silent window and to g.l. Each check zeroes g.D first, so a result
 * reflects only its own stretch and not the ones before it.
 */
package com.igexin.push.f.b;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.igexin.push.config.k;
import com.igexin.push.core.CoreState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PollingTaskTest {
    /**
     * Zeroes g.D, runs every main-looper task due within the next k.G milliseconds, and returns
     * g.D as that stretch left it.
     */
    private static long pollAfterInterval() {
        com.igexin.push.core.g.D = 0;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(k.G));
        return com.igexin.push.core.g.D;
    }

    @Test
    public void pollsEachIntervalOnceStartedWhenFlagsAllowOutsideSilentHours() {
        CoreState.context = RuntimeEnvironment.getApplication();
        com.igexin.push.core.g.h = true;
        com.igexin.push.core.g.i = true;
        com.igexin.push.core.g.j = true;
        k.silentDuration = 0;
        e task = e.g();
        assertEquals(0, pollAfterInterval());

        task.h();
        assertEquals(100, pollAfterInterval());
        // silentStart 0 with silentDuration 24 brings the expected value down to 0; silentDuration
        // goes back to 0 before the g.l check so that only g.l differs from the 100 baseline.
        k.silentStart = 0;
        k.silentDuration = 24;
        assertEquals(0, pollAfterInterval());
        k.silentDuration = 0;
        com.igexin.push.core.g.l = true;
        assertEquals(0, pollAfterInterval());
        com.igexin.push.core.g.l = false;
        assertEquals(100, pollAfterInterval());
    }
}
