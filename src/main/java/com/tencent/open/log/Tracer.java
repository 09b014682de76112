package com.tencent.open.log;

import android.util.Log;

/**
 * Takes trace lines (level, thread, time, tag, message, throwable) and hands them, with flush and
 * release, to the tracer it wraps. Subclasses write them somewhere.
 */
public class Tracer {
    private final Tracer mTarget;

    protected Tracer() {
        this(null);
    }

    public Tracer(Tracer target) {
        this.mTarget = target;
    }

    public void trace(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        if (this.mTarget != null) {
            this.mTarget.trace(level, thread, time, tag, msg, tr);
        }
    }

    public void flush() {
        if (this.mTarget != null) {
            this.mTarget.flush();
        }
    }

    public void release() {
        if (this.mTarget != null) {
            this.mTarget.release();
        }
    }

    /**
     * SdkLog's levels (v=1, i=2, d=4, w=8, e=16, header=32) as android.util.Log priorities.
     */
    protected static int toPriority(int level) {
        switch (level) {
            case 1:
                return Log.VERBOSE;
            case 2:
                return Log.INFO;
            case 4:
                return Log.DEBUG;
            case 8:
                return Log.WARN;
            case 16:
                return Log.ERROR;
            default:
                return Log.ASSERT;
        }
    }
}
