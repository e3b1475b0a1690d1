package com.lanmezo.universal.util;

import java.util.Locale;

/**
 * Human-readable file sizes in powers of 1024.
 */
public final class FileSizeFormatter {

    private static final String[] UNITS = {"KB", "MB", "GB", "TB", "PB", "EB"};

    private FileSizeFormatter() {
    }

    /**
     * Below 1024 the exact count in bytes, otherwise one decimal in the largest unit that keeps
     * the value at 1 or more: 512 gives "512 B", 1536 gives "1.5 KB", 5242880 gives "5.0 MB".
     */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        double value = bytes;
        int unit = -1;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }
}
