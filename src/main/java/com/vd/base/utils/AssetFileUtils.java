/*
 * Reads app asset files as bytes or text and checks whether an asset path exists.
 */
package com.vd.base.utils;

import android.content.Context;

import com.briteria.wink.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

import lib.common.util.misc.StreamUtils;

public class AssetFileUtils {
    public static byte[] readBytes(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            return StreamUtils.readBytes(in);
        } finally {
            // The stream is closed even when reading throws, and close errors are swallowed.
            IoUtils.close(in);
        }
    }

    public static String readText(Context context, String path, String charset) throws IOException {
        // An unknown charset name raises UnsupportedEncodingException, which is an IOException.
        return new String(readBytes(context, path), charset);
    }

    public static String readAsset(Context context, String path, String charset) throws IOException {
        return readText(context, path, charset);
    }

    public static boolean hasDirectory(Context context, String path) {
        try {
            String[] names = context.getAssets().list(path);
            // An empty directory and a path that names a file both list as empty, so both count as
            // no directory.
            return names != null && names.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean hasFile(Context context, String path) {
        try {
            // Opening and closing at once is the existence test; a missing asset throws and yields
            // false.
            IoUtils.close(context.getAssets().open(path));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
