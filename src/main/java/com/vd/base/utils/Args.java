/*
 * Argument check that throws IllegalArgumentException naming the null argument.
 */
package com.vd.base.utils;

public class Args {
    public static <T> T notNull(T value, String name) {
        if (value == null)
            throw new IllegalArgumentException(name + " may not be null");
        return value;
    }
}
