/*
 * Closes a Closeable and swallows any exception; null is ignored.
 */
package com.briteria.wink.util;

import java.io.Closeable;

public class IoUtils {
    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            // Close failures are dropped without logging.
            c.close();
        } catch (Exception ignored) {
        }
    }
}
