/*
 * Exercises SdkLog in one test. Verbose lines go only to logcat. Debug and error lines also go to
 * files under the app's files directory in LogConfig.LOG_DIR_NAME, and file output stays buffered
 * until release. Each release is expected to write a header with the package name and SDK_VERSION
 * ahead of its lines, so two releases leave two headers.
 */
package com.tencent.open.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SdkLogTest {

    /** The tracer is built once per class load, so the whole job runs in one test. */
    @Test
    public void debugGoesToFileAfterHeaderVerboseToLogcatOnlyReleaseFlushes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), LogConfig.LOG_DIR_NAME);
        String thread = Thread.currentThread().getName();

        SdkLog.v("T", "verbose line");
        SdkLog.d("T", "debug line");
        // Nothing is on disk before release; an empty or missing directory reads as the empty
        // string.
        assertEquals("", readAll(dir)); // still buffered
        SdkLog.release();

        String text = readAll(dir);
        int header = text.indexOf(app.getPackageName() + " SDK_VERSION:");
        // The header must come before the debug line. The file text is passed as the message so
        // that a failure shows what was written.
        assertTrue(text, header >= 0 && header < text.indexOf("D [" + thread + "] T: debug line"));
        assertFalse(text, text.contains("verbose line"));
        assertTrue(logcatHas(Log.VERBOSE, "verbose line") && logcatHas(Log.DEBUG, "debug line"));

        // after release the same file tracer takes the next instance's lines
        SdkLog.e("T", "after release", new IllegalStateException("boom"));
        SdkLog.release();
        text = readAll(dir);
        // The error line must be followed on the next line by the exception's class and message.
        assertTrue(text, text.contains("E [" + thread + "] T: after release\njava.lang.IllegalStateException: boom"));
        // Splitting on the marker gives one more piece than there are occurrences: three pieces
        // minus one means two headers.
        assertEquals(2, text.split("SDK_VERSION").length - 1);
    }

    /**
     * Scans ShadowLog's records for tag T for an entry with exactly this priority and message.
     */
    private static boolean logcatHas(int priority, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            if (item.type == priority && item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Concatenates every file in the directory in listFiles order. listFiles gives null when the
     * directory does not exist, and that case yields the empty string.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}
