package com.vd.base.utils;

import java.net.URLDecoder;

public class StringUtils {
    /** URL-decoded (UTF-8) text, or null when it is not valid. */
    public static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The text trimmed, with JSON-escaped slashes ("\/") unescaped. */
    public static String clean(String text) {
        return text == null ? null : text.replace("\\/", "/").trim();
    }
}
