package com.igexin.push.extension.distribution.basic.download.task;

/**
 * A file to download: its name, where from and its size in bytes.
 */
public class DownloadTask {
    private final String fileName;
    private final String url;
    private final long size;

    public DownloadTask(String fileName, String url, long size) {
        this.fileName = fileName;
        this.url = url;
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }
}
