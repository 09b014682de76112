/*
 * Static helpers for the logging code: a bitmask test for levels, and the free space on external
 * storage.
 */
package com.tencent.open.log;

import android.os.Environment;
import android.os.StatFs;

public class LogUtils {

    public static class LevelMask {
        /**
         * True when every bit of level is set in mask.
         */
        public static boolean contains(int mask, int level) {
            // For example, with mask 62, level 1 gives 0 and fails, while level 8 gives 8 and
            // passes; a level of 0 always passes.
            return (mask & level) == level;
        }
    }

    public static class StorageInfo {
        private final long availableBytes;

        public StorageInfo(long availableBytes) {
            this.availableBytes = availableBytes;
        }

        public long getAvailableBytes() {
            return availableBytes;
        }
    }

    public static class Storage {
        /**
         * Null when external storage is not mounted.
         */
        public static StorageInfo getExternalStorageInfo() {
            // No StatFs is made when the storage is unmounted.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return new StorageInfo(statFs.getAvailableBytes());
        }
    }
}
