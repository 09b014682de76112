/*
 * Gathers trace lines in one buffer and leaves the writing to a HandlerThread that runs flush.
 * trace, flush, release and the day and block bookkeeping in currentFile all share this object's
 * monitor. A non-empty buffer has at most one delayed flush pending, and a full buffer replaces it
 * with an immediate one.
 */
package com.tencent.open.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Buffers trace lines and writes them, from a writer thread of its own, to files in the log folder:
 * once the buffer holds bufferSize characters, else flushInterval ms after the first buffered line.
 * A day's lines go to blockCount files named "day.block" + suffix; when a block passes blockSize the
 * next one is started over. Files older than keepPeriod are deleted. After release() a new line
 * starts the writer thread again.
 */
public class FileTracer extends Tracer {
    private final File mFolder;
    private final int mBlockCount;
    private final String mName;
    private final int mBlockSize;
    private final int mBufferSize;
    private final String mSuffix;
    private final int mPriority;
    private final long mFlushInterval;
    private final long mKeepPeriod;
    private final StringBuilder mBuffer = new StringBuilder();
    private final Runnable mFlushTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };
    private HandlerThread mThread;
    private Handler mHandler;
    /**
     * The day of the files being written and the block index within that day; currentFile resets
     * both when the day changes.
     */
    private String mDay;
    private int mBlock;

    public FileTracer(File folder, int blockCount, String name, int blockSize, int bufferSize, String suffix, int priority, long flushInterval, long keepPeriod) {
        this.mFolder = folder;
        this.mBlockCount = blockCount;
        this.mName = name;
        this.mBlockSize = blockSize;
        this.mBufferSize = bufferSize;
        this.mSuffix = suffix;
        this.mPriority = priority;
        this.mFlushInterval = flushInterval;
        this.mKeepPeriod = keepPeriod;
    }

    @Override
    public synchronized void trace(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        // Only the line that makes the buffer non-empty schedules a delayed flush; later lines are
        // written with it.
        boolean wasEmpty = mBuffer.length() == 0;
        // The letter comes from toPriority: level 2 gives Log.INFO (4), and minus Log.VERBOSE (2)
        // that is index 2, 'I'; level 32 gives Log.ASSERT (7), index 5, 'A'.
        mBuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time)))
                .append(' ').append("VDIWEA".charAt(toPriority(level) - Log.VERBOSE))
                .append(" [").append(thread.getName()).append("] ").append(tag).append(": ").append(msg).append('\n');
        if (tr != null) {
            mBuffer.append(Log.getStackTraceString(tr)).append('\n');
        }
        // The writer thread is started on first use, and again after release has cleared the
        // handler.
        if (mHandler == null) {
            mThread = new HandlerThread(mName, mPriority);
            mThread.start();
            mHandler = new Handler(mThread.getLooper());
        }
        if (mBuffer.length() >= mBufferSize) {
            // A full buffer drops the pending delayed flush and gets written as soon as the writer
            // thread is free.
            mHandler.removeCallbacks(mFlushTask);
            mHandler.post(mFlushTask);
        } else if (wasEmpty) {
            mHandler.postDelayed(mFlushTask, mFlushInterval);
        }
    }

    /**
     * Writes the buffered lines now, on the calling thread.
     */
    @Override
    public synchronized void flush() {
        if (mBuffer.length() == 0) {
            return;
        }
        Writer writer = null;
        try {
            mFolder.mkdirs();
            writer = new OutputStreamWriter(new FileOutputStream(currentFile(), true), "UTF-8");
            writer.write(mBuffer.toString());
        } catch (IOException e) {
            Log.e(mName, "log file write failed", e);
        } finally {
            // The buffer is cleared in finally, so lines that failed to write are dropped, not
            // retried.
            mBuffer.setLength(0);
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Flushes and stops the writer thread.
     */
    @Override
    public synchronized void release() {
        flush();
        if (mThread != null) {
            // quit discards any pending flush task; the buffer was already emptied above.
            mThread.quit();
        }
        mThread = null;
        mHandler = null;
    }

    private File currentFile() {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // On a new day writing goes on in the most recently modified block. Missing files report
        // 0, so if no block file exists the choice stays at block 0.
        if (!day.equals(mDay)) {
            mDay = day;
            mBlock = 0;
            // go on in the block written last today
            for (int i = 1; i < mBlockCount; i++) {
                if (blockFile(i).lastModified() > blockFile(mBlock).lastModified()) {
                    mBlock = i;
                }
            }
            deleteOldFiles();
        }
        File file = blockFile(mBlock);
        // With 4 blocks, block 3 reaching blockSize moves on to (3+1)%4 = 0, whose old file is
        // deleted before the new lines are appended.
        if (file.length() >= mBlockSize) {
            mBlock = (mBlock + 1) % mBlockCount;
            file = blockFile(mBlock);
            file.delete();
        }
        return file;
    }

    private File blockFile(int block) {
        return new File(mFolder, mDay + "." + block + mSuffix);
    }

    private void deleteOldFiles() {
        File[] files = mFolder.listFiles();
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - mKeepPeriod;
        for (File file : files) {
            // Only files with the tracer's suffix are deleted, and only those last modified before
            // now minus keepPeriod.
            if (file.getName().endsWith(mSuffix) && file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
