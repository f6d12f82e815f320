/*
 * Computes the data partition's free and total size from StatFs block counts. It also turns a byte
 * count into a string with two decimals in 1024-based units.
 */
package com.ixrovel.themelibrary;

import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.RequiresApi;

/**
 * Utility class for reading the total and available storage of the data directory.
 *
 */
public class StorageUtils {

    /**
     * Block size times block count gives bytes. The Long variants of the StatFs getters need API
     * 18, hence the annotation.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getAvailableBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return blockSize * availableBlocks;
    }

    @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static long getTotalBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return blockSize * totalBlocks;
    }


    public static double roundTo(double value, int decimalPoints) {
        // A negative count would make 10 to that power truncate to 0 as a long and then divide by
        // it.
        if (decimalPoints < 0)
            throw new IllegalArgumentException();

        // get number of decimalplaces to move
        long d = (long) Math.pow(10, decimalPoints);

        // move decimal, round, move back
        value = value * d;
        // For roundTo(1.23456, 2), d is 100, 123.456 rounds to 123, and dividing back gives 1.23.
        value = Math.round(value);
        value = value / d;

        return value;
    }

    public static String formatSize(long size) {
        String suffix = null;
        double dsize = (double) size;

        // Each step divides by 1024 only while the value is at least 1024, and GB is the largest
        // unit. For example, 1536 bytes gives 1.5 KB, while 1023 bytes stays 1023.0 with no
        // suffix.
        if (dsize >= 1024) {
            suffix = " KB";
            dsize /= 1024;
            if (dsize >= 1024) {
                suffix = " MB";
                dsize /= 1024;
                if (dsize >= 1024) {
                    suffix = " GB";
                    dsize /= 1024;
                }
            }
        }

        double roundedTo2Points = roundTo(dsize, 2);
        StringBuilder resultBuffer = new StringBuilder(Double.toString(roundedTo2Points));

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }
}
