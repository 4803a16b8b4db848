/*
 * Stand-in for EssFilePicker's size helper, which no registry serves.
 */
package com.ess.filepicker.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /**
     * The size of a file, or of all files in a folder, as text with its unit.
     */
    public static String getAutoFileOrFilesSize(File file) {
        double size = sizeOf(file);
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + UNITS[unit];
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += sizeOf(child);
        }
        return total;
    }
}
