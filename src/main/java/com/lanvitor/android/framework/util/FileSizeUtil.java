/*
 * Turns the byte size of a file or folder tree into short text; sizeOf sums file lengths
 * recursively and getAutoFileOrFilesSize scales the total by 1024 per unit.
 */
package com.lanvitor.android.framework.util;

import java.io.File;
import java.util.Locale;

public class FileSizeUtil {

    /**
     * The size of the file, or of everything in the folder, as text in B, KB, MB or GB, e.g. "0B"
     * or "1.50MB". A path that does not exist gives "0B".
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        long size = sizeOf(new File(filePath));
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Scaling stops at GB: 1572864 bytes gives 1536 and then 1.5, printed as 1.50MB, while
        // anything past 1024 GB stays in GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
