// Stand-in for the push SDK base library's core log (com.igexin.base.core.log.Logger); the SDK is not served.
package com.igexin.base.core.log;

public class Logger {
    public static void log(String message) {
        com.igexin.base.util.log.Logger.log(message);
    }
}
