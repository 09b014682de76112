/*
 * Sends SDK log messages to logcat and, for levels that LogConfig.FILE_TRACE_LEVEL allows, to a
 * file tracer, through one lazily created shared instance. The static methods v, i, d, w and e map
 * to bit levels 1, 2, 4, 8 and 16, and each one calls log. The first logged call of each instance
 * also writes a level-32 header naming the app package, once that name is available. release
 * closes the instance's tracer and drops the instance, so the next call builds a new one that
 * writes the header again.
 */
package com.tencent.open.log;

import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

public class SdkLog {
    private static boolean mIsFirstLog;
    /**
     * Built once at class load, so getLogFile picks the log directory a single time and every
     * instance wraps this same file logger.
     */
    protected static final FileTracer mFileLogger = new FileTracer(getLogFile(), LogConfig.FILE_BLOCK_COUNT, LogConfig.FILE_TRACER_NAME, LogConfig.FILE_BLOCK_SIZE, LogConfig.FILE_BUFFER_SIZE, LogConfig.FILE_NAME_SUFFIX, Process.THREAD_PRIORITY_BACKGROUND, LogConfig.FILE_FLUSH_INTERVAL, LogConfig.FILE_KEEP_PERIOD);
    protected Tracer mLogImpl;
    private static SdkLog sInstance = null;

    public static SdkLog getInstance() {
        if (sInstance == null) {
            synchronized (SdkLog.class) {
                if (sInstance == null) {
                    sInstance = new SdkLog();
                    // Set only when a new instance is made, so the header is logged again after
                    // release.
                    mIsFirstLog = true;
                }
            }
        }
        return sInstance;
    }

    private SdkLog() {
        this.mLogImpl = new Tracer(mFileLogger);
    }

    protected void log(int level, String tag, String msg, Throwable tr) {
        // If the package name is still empty, the header is skipped and tried again on the next
        // call.
        if (mIsFirstLog) {
            String packageName = Global.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                String header = packageName + " SDK_VERSION:2.9.4.lite";
                // After close the tracer is null, and this returns before the message reaches
                // logcat as well.
                if (this.mLogImpl == null) {
                    return;
                }
                LogcatTracer.INSTANCE.trace(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                this.mLogImpl.trace(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", header, null);
                mIsFirstLog = false;
            }
        }
        LogcatTracer.INSTANCE.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
        // Logcat gets every level; the file gets only the levels the mask accepts.
        if (!LogUtils.LevelMask.contains(LogConfig.FILE_TRACE_LEVEL, level)) {
            return;
        }
        if (this.mLogImpl == null) {
            return;
        }
        this.mLogImpl.trace(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
    }

    public static final void v(String tag, String msg) {
        getInstance().log(1, tag, msg, null);
    }

    public static final void i(String tag, String msg) {
        getInstance().log(2, tag, msg, null);
    }

    public static final void i(String tag, String msg, Throwable tr) {
        getInstance().log(2, tag, msg, tr);
    }

    public static final void d(String tag, String msg) {
        getInstance().log(4, tag, msg, null);
    }

    public static final void w(String tag, String msg) {
        getInstance().log(8, tag, msg, null);
    }

    public static final void e(String tag, String msg) {
        getInstance().log(16, tag, msg, null);
    }

    public static final void e(String tag, String msg, Throwable tr) {
        getInstance().log(16, tag, msg, tr);
    }

    public static void release() {
        synchronized (SdkLog.class) {
            // If no instance exists, getInstance makes one here just so it can be closed.
            getInstance().close();
            if (sInstance != null) {
                sInstance = null;
            }
        }
    }

    protected static File getLogFile() {
        LogUtils.StorageInfo storageInfo = LogUtils.Storage.getExternalStorageInfo();
        // Prefer external storage when it has enough free space
        boolean useExternal = storageInfo != null && storageInfo.getAvailableBytes() > LogConfig.MIN_EXTERNAL_SPACE;
        if (useExternal) {
            return new File(Environment.getExternalStorageDirectory(), LogConfig.LOG_DIR_NAME);
        }
        return new File(Global.getFilesDir(), LogConfig.LOG_DIR_NAME);
    }

    protected void close() {
        if (this.mLogImpl != null) {
            this.mLogImpl.flush();
            this.mLogImpl.release();
        }
        this.mLogImpl = null;
    }
}
