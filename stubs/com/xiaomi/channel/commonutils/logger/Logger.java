package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

/**
 * Stand-in for the outside push SDK's Logger: writes to logcat.
 */
public class Logger {
    private static final String TAG = "commonutils";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
