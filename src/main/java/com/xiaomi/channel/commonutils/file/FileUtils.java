/*
 * Closes streams and descriptors quietly, zips a file or directory tree, and reads a stream fully
 * into memory. zipFile opens the archive and passes it to addToZip. addToZip recurses through
 * directories: it adds each directory entry, then that directory's files, then its subfolders, and
 * copies file contents in 1 KB chunks. I/O errors are logged or swallowed rather than thrown, so
 * callers see a failure only as a missing or partial result.
 */
package com.xiaomi.channel.commonutils.file;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "png", "bmp", "gif", "webp"};

    public static void closeQuietly(ParcelFileDescriptor fileDescriptor) {
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
            }
        }
    }

    public static void zipFile(File zippedFile, File file) {
        ZipOutputStream zipOutputStream = null;
        try {
            // Opening with append false overwrites an existing archive; if the stream can't be
            // opened, the FileNotFoundException branch ends the call silently.
            zipOutputStream = new ZipOutputStream(new FileOutputStream(zippedFile, false));
            // With a null name, a directory root becomes an entry named by the separator alone,
            // and its children go at the top level. A plain file instead becomes an entry named
            // with the current time in milliseconds plus .txt.
            addToZip(zipOutputStream, file, null, null);
        } catch (FileNotFoundException e) {
        } catch (IOException e2) {
            Logger.log("zip file failure + " + e2.getMessage());
        } finally {
            // The OutputStream overload flushes and then closes, and closing also finishes the
            // archive.
            closeQuietly(zipOutputStream);
        }
    }

    public static void closeQuietly(InputStream closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            // Flush and close sit in separate try blocks, so a failed flush still lets close run.
            try {
                outputStream.flush();
            } catch (IOException e) {
            }
            try {
                outputStream.close();
            } catch (IOException e2) {
            }
        }
    }

    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }

    public static void closeQuietly(Writer closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Recursive. A null zipName is treated as empty. The filter picks the files of this directory
     * and, passed down, of its folders.
     */
    public static void addToZip(ZipOutputStream toZip, File toZipFile, String zipName, FileFilter filter) {
        if (zipName == null) {
            zipName = "";
        }
        FileInputStream fileInputStream = null;
        try {
            if (toZipFile.isDirectory()) {
                File[] listFiles = filter != null ? toZipFile.listFiles(filter) : toZipFile.listFiles();
                // Example: zipName "a" holding x.txt and folder sub gives "a/", then "a/x.txt",
                // then the entries of sub under "a/sub", if ZipFileFilter accepts sub.
                toZip.putNextEntry(new ZipEntry(zipName + File.separator));
                String prefix = TextUtils.isEmpty(zipName) ? "" : zipName + File.separator;
                for (int i = 0; listFiles != null && i < listFiles.length; i++) {
                    if (listFiles[i].isDirectory()) {
                        continue; // folders come in the second pass
                    }
                    // Files are added with a null filter, because the filter matters only for
                    // directory listings.
                    addToZip(toZip, listFiles[i], prefix + listFiles[i].getName(), null);
                }
                // Second pass: the folders, picked by ZipFileFilter, under prefix + name, with the
                // caller's filter passed down.
                File[] folders = toZipFile.listFiles(new ZipFileFilter());
                if (folders != null) {
                    for (File file : folders) {
                        addToZip(toZip, file, prefix + file.getName(), filter);
                    }
                }
            } else {
                toZip.putNextEntry(!TextUtils.isEmpty(zipName) ? new ZipEntry(zipName) : new ZipEntry(String.valueOf(new Date().getTime()) + ".txt"));
                fileInputStream = new FileInputStream(toZipFile);
                byte[] buffer = new byte[1024];
                int read;
                while (-1 != (read = fileInputStream.read(buffer))) {
                    toZip.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // An error is caught at this level only, so the caller's loop goes on with the
            // remaining siblings, and the archive may hold a partial entry.
            Logger.error("zipFiction failed with exception:" + e.toString());
        } finally {
            // fileInputStream stays null for directories, and closeQuietly ignores null.
            closeQuietly(fileInputStream);
        }
    }

    public static byte[] readBytes(InputStream inputStream) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        try {
            while (true) {
                int read = inputStream.read(chunk, 0, 8192);
                // A read of 0 or -1 both end the loop, and an empty stream yields an empty array.
                if (read > 0) {
                    buffer.write(chunk, 0, read);
                } else {
                    return buffer.toByteArray();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, not just IOException, makes the result null rather than partial data.
            return null;
        } finally {
            // The caller's stream is always closed here, on success or failure.
            closeQuietly(inputStream);
            closeQuietly(buffer);
        }
    }
}
