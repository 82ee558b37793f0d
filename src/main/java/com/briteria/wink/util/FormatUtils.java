/*
 * Null-safe collection emptiness and human-readable byte sizes.
 */
package com.briteria.wink.util;

import java.util.Collection;
import java.util.Locale;

public class FormatUtils {
    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** Human-readable size: 512 B, 1.5 KB, 3.2 MB, 1.1 GB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int i = -1;
        // Example: 1,572,864 bytes divides to 1536 and then to 1.5, giving "1.5 MB". The loop
        // stops at TB however large the value.
        do {
            v /= 1024;
            i++;
        } while (v >= 1024 && i < units.length - 1);
        return String.format(Locale.US, "%.1f %s", v, units[i]);
    }

    public static String formatBytes(long bytes) {
        return formatSize(bytes);
    }
}
