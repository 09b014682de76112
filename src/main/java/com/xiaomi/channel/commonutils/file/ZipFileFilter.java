package com.xiaomi.channel.commonutils.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders of a folder: addToZip's folder pass.
 */
public class ZipFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
