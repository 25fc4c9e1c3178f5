/*
 * Checks that getAutoFileOrFilesSize sums lengths through nested folders and formats them with a
 * unit. A 1 MiB file two levels down plus a 512 KiB file at the root gives 1572864 bytes, shown as
 * 1.50MB. A path that does not exist gives 0B. setLength sets each length without writing data.
 */
package com.lanvitor.android.framework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;

public class FileSizeUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void folderSizeCountsNestedFilesAndMissingPathIsZero() throws Exception {
        File sub = folder.newFolder("a", "b");
        try (RandomAccessFile f = new RandomAccessFile(new File(sub, "x"), "rw")) {
            f.setLength(1024 * 1024);
        }
        try (RandomAccessFile f = new RandomAccessFile(folder.newFile("y"), "rw")) {
            f.setLength(512 * 1024);
        }

        assertEquals("1.50MB", FileSizeUtil.getAutoFileOrFilesSize(folder.getRoot().getPath()));
        assertEquals("0B", FileSizeUtil.getAutoFileOrFilesSize(new File(sub, "none").getPath()));
    }
}
