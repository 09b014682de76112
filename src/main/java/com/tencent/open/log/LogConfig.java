package com.tencent.open.log;

/**
 * The settings SdkLog reads: where the log files go, how they are cut, buffered and kept, and which
 * levels reach them.
 */
public class LogConfig {
    /**
     * Levels written to the file (v=1, i=2, d=4, w=8, e=16, header=32): all but v, which goes to
     * logcat only.
     */
    public static final int FILE_TRACE_LEVEL = 2 | 4 | 8 | 16 | 32;
    /** Folder name, under external storage or the app's files folder. */
    public static final String LOG_DIR_NAME = "openSDK_LOG";
    /** External storage is used only with more free space than this. */
    public static final long MIN_EXTERNAL_SPACE = 8 * 1024 * 1024;
    /** Name of the file tracer's writer thread. */
    public static final String FILE_TRACER_NAME = "openSDK_LOG.FileTracer";
    /** Files a day holds; when the last is full the first is started over. */
    public static final int FILE_BLOCK_COUNT = 4;
    public static final int FILE_BLOCK_SIZE = 256 * 1024;
    /** Buffered characters that make the tracer write at once. */
    public static final int FILE_BUFFER_SIZE = 8 * 1024;
    public static final String FILE_NAME_SUFFIX = ".log";
    /** Buffered lines are written at the latest this long (ms) after they came. */
    public static final long FILE_FLUSH_INTERVAL = 10 * 1000;
    /** Log files older than this (ms) are deleted. */
    public static final long FILE_KEEP_PERIOD = 7 * 24 * 60 * 60 * 1000L;
}
