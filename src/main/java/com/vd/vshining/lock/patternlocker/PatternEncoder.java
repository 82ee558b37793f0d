/*
 * Converts lock patterns between cell lists and compact byte forms. Each cell becomes one byte,
 * row * gridSize + column. The bytes are either Base64-encoded directly (encodePatternBase64,
 * reversed by decodePattern) or first hashed with SHA-1 and then Base64-encoded (hashPattern),
 * which cannot be turned back into cells.
 */
package com.vd.vshining.lock.patternlocker;

import android.util.Base64;

import me.zhanghai.android.patternlock.PatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * PatternEncoder
 * <p/>
 * Utility to transform patterns into a string via Base 64 encoding and to
 * hash them
 */
public class PatternEncoder {

    /**
     * Transforms the list of {@link PatternView.Cell} into a hash string (SHA-1 ->
     * Base64)
     */
    public static String toHashString(List<PatternView.Cell> pattern) {
        // Fixes the grid size at 3, so the stored hash only matches patterns encoded with a 3x3
        // grid.
        return hashPattern(pattern, 3);
    }

    private static String encodeBase64(byte[] in) {
        // NO_WRAP keeps the output on a single line with no inserted newlines.
        return Base64.encodeToString(in, Base64.NO_WRAP);
    }

    public static List<PatternView.Cell> decodePattern(String patternString, int gridSize) {
        byte[] bytes = decodeBase64(patternString);
        return bytesToPattern(bytes, gridSize);
    }

    public static List<PatternView.Cell> bytesToPattern(byte[] bytes, int gridSize) {
        List<PatternView.Cell> result = new ArrayList<PatternView.Cell>();
        for (byte c : bytes) {
            // Inverts the cell index: with gridSize 3, byte 7 gives 7 / 3 = 2 as the row and 7 % 3
            // = 1 as the column.
            int x = c / gridSize;
            int y = c % gridSize;
            result.add(PatternView.Cell.of(x, y));
        }
        return result;
    }

    private static byte[] decodeBase64(String patternStr) {
        // DEFAULT decoding also accepts the unwrapped strings produced by encodeBase64.
        return Base64.decode(patternStr, Base64.DEFAULT);
    }

    public static byte[] patternToBytes(List<PatternView.Cell> pattern, int gridSize) {
        final int count = pattern.size();
        byte[] res = new byte[count];
        for (int i = 0; i < count; i++) {
            PatternView.Cell dot = pattern.get(i);
            // Row 2, column 1 on a 3x3 grid becomes 2 * 3 + 1 = 7. Indexes stay in a byte's
            // positive range for grids up to 11x11.
            res[i] = (byte) (dot.getRow() * gridSize + dot.getColumn());
        }
        return res;
    }

    public static byte[] patternSha1(List<PatternView.Cell> pattern, int gridSize) {
        return sha1(patternToBytes(pattern, gridSize));
    }

    private static byte[] sha1(byte[] in) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return md.digest(in);
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked so callers need not handle a missing digest algorithm.
            throw new RuntimeException(e);
        }
    }

    /**
     * Transforms the list of {@link PatternView.Cell} into a base 64 encoded SHA-1
     * hashed string
     */
    public static String hashPattern(List<PatternView.Cell> pattern, int gridSize) {
        byte[] hash = patternSha1(pattern, gridSize);
        return encodeBase64(hash);
    }

    public static String encodePatternBase64(List<PatternView.Cell> pattern, int gridSize) {
        return encodeBase64(patternToBytes(pattern, gridSize));
    }
}
