/*
 * Builds the local file path for a download and provides the connectivity and free-space checks
 * used around downloading. The path comes from the task's file name, with an extension taken from
 * the name, the MIME type or the URL. It is kept inside DownloadConfig.downloadPath, and if the
 * file already exists a numeric suffix is added using the shared random generator. The network and
 * storage checks are independent static queries that read only the Context or
 * DownloadConfig.downloadPath.
 */
package com.igexin.push.extension.distribution.basic.download.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.igexin.base.core.log.Logger;
import com.igexin.push.extension.distribution.basic.download.DownloadConfig;
import com.igexin.push.extension.distribution.basic.download.task.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public class DownloadHelper {
    /**
     * Seeded from uptime and shared by every suffix search in buildUniqueFilePath.
     */
    public static Random random = new Random(SystemClock.uptimeMillis());

    /**
     * 根据DownloadTask生成下载文件路径,文件已存在时追加随机数字后缀
     */
    public static String buildUniqueFilePath(DownloadTask downloadTask, String mimeType) {
        String filename = downloadTask.getFileName();
        String extension;
        String base;

        // The first dot splits the name, so "a.tar.gz" with a null MIME type gives base "a" and
        // extension ".tar.gz".
        int dotIndex = filename.indexOf('.');
        if (dotIndex < 0) {
            // With warn=true the helper always returns an extension, falling back to ".txt" or
            // ".bin", so extension is never null after this branch or resolveExtension.
            extension = getExtensionFromMimeType(mimeType, true);
            base = filename;
        } else {
            extension = resolveExtension(mimeType, filename, dotIndex);
            base = filename.substring(0, dotIndex);
        }

        if (extension != null && extension.equals(".bin")) {
            String url = downloadTask.getUrl();

            int quesMarkIdx = downloadTask.getUrl().indexOf("?");
            if (quesMarkIdx >= 0) {
                url = downloadTask.getUrl().substring(0, quesMarkIdx);


            }

            int lastDotIdx = url.lastIndexOf(".");
            int lastSlashIdx = url.lastIndexOf("/");

            if (lastDotIdx >= 0 && lastSlashIdx >= 0 && lastDotIdx > lastSlashIdx) {
                extension = url.substring(lastDotIdx);
            }
        }

        String basePath = resolveDirectory(base);

        String filePath = basePath + extension;
        // Canonical paths resolve ".." segments, so a file name that escapes the download
        // directory yields null instead of a path.
        if (!isInsideDownloadPath(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return filePath;
        }

        // There are 9 attempts for each value of great from 1 to 10^8, 81 in all, before giving up
        // with null. While great is 1, nextInt(1) is 0, so the suffixes are -1 to -9. After that
        // the gaps grow randomly by 1 to great.
        int val = 1;
        for (int great = 1; great < 1000000000; great *= 10) {
            for (int cnt = 0; cnt < 9; ++cnt) {
                filePath = basePath + "-" + val + extension;
                file = new File(filePath);
                if (!file.exists()) {
                    return filePath;
                }
                val += random.nextInt(great) + 1;
            }
        }

        return null;
    }

    public static String resolveDirectory(String filename) {
        return DownloadConfig.downloadPath + "/" + filename;
    }

    /**
     * Appending the separator rejects both the directory itself and a sibling such as "downloads2"
     * whose path shares the prefix.
     */
    private static boolean isInsideDownloadPath(String path) {
        try {
            String base = new File(DownloadConfig.downloadPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The MIME type implied by the last extension is compared with the given one. Only on a
     * mismatch is a MIME-based extension looked up, with warn=false so it can be null, and the
     * name's extension from the first dot is used otherwise.
     */
    private static String resolveExtension(String mimeType, String filename, int dotIndex) {
        String extension = null;
        if (mimeType != null) {
            int prevDotIndex = filename.lastIndexOf('.');
            String typeByUrl = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filename.substring(prevDotIndex + 1));
            if (typeByUrl == null || !typeByUrl.equalsIgnoreCase(mimeType)) {
                extension = getExtensionFromMimeType(mimeType, false);
            }
        }

        if (extension == null) {
            extension = filename.substring(dotIndex);
        }

        return extension;
    }

    //根据不同的mime type来判断文件的扩展名
    private static String getExtensionFromMimeType(String mimeType, boolean warn) {
        String extension = null;
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (extension != null) {
                extension = "." + extension;
            }
        }

        if (extension == null) {
            if ((mimeType != null) && (mimeType.toLowerCase().startsWith("text/"))) {
                if (mimeType.equalsIgnoreCase("text/html")) {
                    extension = ".html";
                } else if (warn) {
                    extension = ".txt";
                }
            } else if (warn) {
                extension = ".bin";
            }
        }

        return extension;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo wifiInfo = ((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * The directory is created first so StatFs has a path to query, and any failure, including an
     * exception, returns false.
     */
    public static boolean hasEnoughSpace(DownloadTask downloadTask) {
        try {
            File file = new File(DownloadConfig.downloadPath);
            if (!file.exists()) {
                boolean result = file.mkdirs();
                if (!result) {
                    return false;
                }
            }

            StatFs stat = new StatFs(file.getPath());

            // Four blocks are held back. With 4096-byte blocks and 1000 available, remain is 4096
            // × 996 = 4079616, which must strictly exceed the task size.
            long remain = stat.getBlockSize() * (stat.getAvailableBlocks() - 4L);

            Logger.log("EXT-download-helper|remain space:" + remain);

            if (remain > downloadTask.getSize()) {
                return true;
            }

        } catch (Throwable e) {

        }

        return false;
    }

    /**
     * Reports whether any active network exists, whatever its type, unlike isWifiConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }
}
