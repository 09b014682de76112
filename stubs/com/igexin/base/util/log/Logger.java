// Stand-in for the push SDK base library's log (com.igexin.base.util.log.Logger); the SDK is not served.
package com.igexin.base.util.log;

import android.util.Log;

public class Logger {
    public static void log(String message) {
        Log.d("PushBase", message);
    }
}
