/*
 * Null-safe equality, ordering and null checks for objects.
 */
package com.briteria.wink.util;

import java.util.Comparator;

public class ObjectUtils {
    public static boolean equals(Object a, Object b) {
        // The identity check covers two nulls. Otherwise a's equals decides, so a non-null a
        // against a null b relies on a.equals(null).
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isEqual(Object a, Object b) {
        return equals(a, b);
    }

    /** Null-safe compare: null sorts first. */
    public static <T> int compare(T a, T b, Comparator<? super T> c) {
        // The same reference, including both null, compares equal before the comparator is
        // consulted.
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        return c.compare(a, b);
    }

    public static <T> T checkNotNull(T obj, String message) {
        return requireNonNull(obj, message);
    }

    public static <T> T requireNonNull(T obj) {
        return requireNonNull(obj, null);
    }

    public static <T> T requireNonNull(T obj, String message) {
        // The message may be null, as requireNonNull(obj) passes it.
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }
}
