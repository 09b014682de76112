/*
 * Tests FileUtils.zipFile and FileUtils.readBytes together. The zip test writes three files at
 * different depths in a temporary folder, zips the folder, and reads each non-directory entry back
 * through readBytes. ClosingStream records close calls and can fail every bulk read. This checks
 * that readBytes closes its stream and returns null on an IOException.
 */
package com.xiaomi.channel.commonutils.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void zipFileHoldsEachFileOnceUnderItsRelativePath() throws Exception {
        File folder = tmp.newFolder("data");
        write(new File(folder, "a.txt"), "alpha");
        write(new File(folder, "sub/b.txt"), "beta");
        write(new File(folder, "sub/deep/c.txt"), "gamma");
        File zip = new File(tmp.getRoot(), "out.zip");

        FileUtils.zipFile(zip, folder);

        // A TreeMap sorts by entry name, so the string comparison does not depend on the order of
        // entries in the archive.
        Map<String, String> files = new TreeMap<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(zipFile.entries())) {
                // Directory entries are skipped, so the check holds whether or not zipFile writes
                // them.
                if (!e.isDirectory()) {
                    files.put(e.getName(), new String(FileUtils.readBytes(zipFile.getInputStream(e)), StandardCharsets.UTF_8));
                }
            }
        }
        // Entry names are relative to the zipped folder, leave out the folder's own name, and use
        // forward slashes between parts.
        assertEquals("{a.txt=alpha, sub/b.txt=beta, sub/deep/c.txt=gamma}", files.toString());
    }

    @Test
    public void readBytesReadsWholeAndClosesOrGivesNullOnError() {
        // 20000 bytes with the last one set to 7, so a read that returns only part of the stream
        // fails the array comparison.
        byte[] data = new byte[20000];
        data[19999] = 7;
        ClosingStream ok = new ClosingStream(new ByteArrayInputStream(data), false);
        assertArrayEquals(data, FileUtils.readBytes(ok));
        assertTrue(ok.closed);

        ClosingStream failing = new ClosingStream(new ByteArrayInputStream(data), true);
        assertNull(FileUtils.readBytes(failing));
        assertTrue(failing.closed);
    }

    private static void write(File file, String text) throws IOException {
        // Creates the missing parent folders for the nested paths.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static class ClosingStream extends java.io.FilterInputStream {
        boolean closed;
        final boolean fail;

        ClosingStream(InputStream in, boolean fail) {
            super(in);
            this.fail = fail;
        }

        /**
         * Only the bulk read is overridden; the single-byte read is left to the wrapped stream.
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (fail) {
                throw new IOException("read failed");
            }
            return super.read(b, off, len);
        }

        @Override
        public void close() throws IOException {
            // The flag is set before delegating, so the close is recorded even if the wrapped
            // close throws.
            closed = true;
            super.close();
        }
    }
}
