/*
 * Three-way compares of ints and longs, returning -1, 0 or 1.
 */
package com.briteria.wink.util;

public class NumberUtils {
    public static int compare(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
