/*
 * Exercises DownloadHelper in three areas: its free-space check against Robolectric's StatFs
 * figures, its choice of a unique file path inside the configured download folder, and its network
 * checks through the shadow ConnectivityManager.
 */
package com.igexin.push.extension.distribution.basic.download.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.igexin.push.extension.distribution.basic.download.DownloadConfig;
import com.igexin.push.extension.distribution.basic.download.task.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    @Test
    public void namesFilesInsideFolderAndChecksSpaceAndNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "dl");
        DownloadConfig.downloadPath = dir.getPath();
        DownloadTask task = new DownloadTask("app.apk", "http://h/x/app.apk", 10);

        // Registers 100 blocks in all for the download folder, with 50 free and 50 available.
        ShadowStatFs.registerStats(dir, 100, 50, 50);
        assertTrue(DownloadHelper.hasEnoughSpace(task));
        // A task of 46 blocks is refused even though 50 are available, so the check needs room
        // beyond the file size itself.
        assertFalse(DownloadHelper.hasEnoughSpace(new DownloadTask("big", "u", ShadowStatFs.BLOCK_SIZE * 46L)));

        // Each call sees the files created before it and adds -1, then -2, before the extension.
        for (String name : new String[]{"app.apk", "app-1.apk", "app-2.apk"}) {
            String path = DownloadHelper.buildUniqueFilePath(task, null);
            assertEquals(dir + "/" + name, path);
            assertTrue(new File(path).createNewFile());
        }
        // The extension comes from the URL's last path segment with the query dropped, not from
        // the dot in the directory name.
        assertEquals(dir + "/setup.apk",
                DownloadHelper.buildUniqueFilePath(new DownloadTask("setup", "http://h/x.d/setup.apk?v=2", 1), null));
        // A name that climbs out of the folder yields null.
        assertNull(DownloadHelper.buildUniqueFilePath(new DownloadTask("../out.apk", "u", 1), null));

        // Robolectric's default active network is connected but is not Wi-Fi.
        assertTrue(DownloadHelper.isNetworkAvailable(app));
        assertFalse(DownloadHelper.isWifiConnected(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(DownloadHelper.isNetworkAvailable(app));
    }
}
