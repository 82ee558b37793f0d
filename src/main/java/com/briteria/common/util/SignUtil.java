/*
 * Makes MD5 hex signatures for request fields. signParams joins the fields, each followed by "&",
 * adds a fixed salt and hashes the text with md5.
 */
package com.briteria.common.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SignUtil {

    private static String SALT = "<SIGN_SALT>";
    private static String SEPARATOR = "&";

    /**
     * Null or empty text gives ""; otherwise the 16 digest bytes become 32 lowercase hex
     * characters.
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        String str = "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes());
            String s;
            for (int i = 0; i < digest.length; i++) {
                s = Integer.toHexString(0xff & digest[i]);
                // Pads one-digit values: byte 0x0A gives "a", padded to "0a", so every byte takes
                // two characters.
                if (s.length() == 1) {
                    s = "0" + s;
                }
                str = str + s;
            }
            return str;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String signParams(List<String> params) {
        StringBuilder builder = new StringBuilder();
        for (String param: params) {
            builder.append(param);
            builder.append(SEPARATOR);
        }
        // For ["a|b","US","AB12","p"] the hashed text is "a|b&US&AB12&p&" followed by the salt.
        builder.append(SALT);

        return md5(builder.toString());
    }
}
