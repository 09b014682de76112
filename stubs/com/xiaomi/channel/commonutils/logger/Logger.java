// Stand-in for the outside push SDK's Logger (com.xiaomi.channel.commonutils.logger.Logger): writes
// to logcat.
package com.xiaomi.channel.commonutils.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "commonutils";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
