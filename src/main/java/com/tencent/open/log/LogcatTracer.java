/*
 * One shared, stateless instance prints each line to logcat at once, with the throwable's stack
 * trace after a newline; flush and release do nothing, because it wraps no target.
 */
package com.tencent.open.log;

import android.util.Log;

/**
 * Writes every trace line to logcat at once.
 */
public class LogcatTracer extends Tracer {
    public static final LogcatTracer INSTANCE = new LogcatTracer();

    private LogcatTracer() {
    }

    @Override
    public void trace(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        Log.println(toPriority(level), tag, tr == null ? msg : msg + '\n' + Log.getStackTraceString(tr));
    }
}
