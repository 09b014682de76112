package com.igexin.push.extension.distribution.basic.download;

/**
 * Download settings, set when the extension is loaded.
 */
public class DownloadConfig {
    /** folder the downloads are saved in */
    public static String downloadPath;
}
