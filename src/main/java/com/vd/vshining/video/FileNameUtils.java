/*
 * Derives and replaces file extensions in URL or path strings using plain index searches instead
 * of URI parsing.
 */
package com.vd.vshining.video;

import android.text.TextUtils;

public final class FileNameUtils {

    /**
     * Cuts off the fragment, then the query, then the path up to the last slash, and returns what
     * follows the last dot: "h/v/a.mp4?x=1#t" gives "mp4", while null, empty or dot-less input
     * gives "".
     */
    public static String getExtension(String url) {
        String extension = "";
        if (!TextUtils.isEmpty(url)) {
            int i = url.lastIndexOf('#');
            if (i > 0) {
                url = url.substring(0, i);
            }
            i = url.lastIndexOf('?');
            if (i > 0) {
                url = url.substring(0, i);
            }
            i = url.lastIndexOf('/');
            if (i >= 0) {
                url = url.substring(i + 1);
            }
            if (!url.isEmpty()) {
                i = url.lastIndexOf('.');
                if (i >= 0) {
                    extension = url.substring(i + 1);
                }
            }
        }
        return extension;
    }

    /**
     * Keeps everything up to and including the last dot and appends ext, so ("a.mp4", "webm")
     * gives "a.webm"; input with no dot yields "".
     */
    public static String replaceExtension(String url, String ext) {
        String ret = "";
        if (!TextUtils.isEmpty(url)) {
            int i = url.lastIndexOf('.');
            if (i >= 0) {
                ret = url.substring(0, i+1)+ext;
            }
        }
        return ret;
    }
}
