/*
 * Sums file sizes under a path recursively and formats a byte count with 1024-based units.
 */
package com.ixrovel.music.utils;

import java.io.File;
import java.util.Locale;

public class FileSizeUtils {

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child is summed by recursion, so nested folders count in full; a null
                // listFiles result adds zero.
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Example: 1536 gives "1.50 KB", 500 gives "500 B".
     */
    public static String formatSize(long size) {
        // Below 1024 the loop would never run and unit would stay -1, so the early return keeps
        // that index from being used.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB, e.g. 5,242,880 →
        // 5120 (KB) → 5 (MB), printed as "5.00 MB". Larger sizes stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }
}
