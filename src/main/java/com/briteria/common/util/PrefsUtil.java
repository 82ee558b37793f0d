/*
 * Reads and writes single values in one private preferences file, "share_data". The typed getter
 * or setter is chosen from the runtime type of the value passed.
 */
package com.briteria.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */

public class PrefsUtil {

    /**
     * The default's type picks the getter, e.g. 0L calls getLong. A null or unsupported default
     * returns null. If the stored value has another type, the getter throws ClassCastException.
     */
    public static <T> T getPref(Context context, String key, T defaultVal) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defaultVal instanceof String) {
            return (T) preferences.getString(key, (String) defaultVal);
        } else if (defaultVal instanceof Integer) {
            return (T) Integer.valueOf(preferences.getInt(key, (Integer) defaultVal));
        } else if (defaultVal instanceof Boolean) {
            return (T) Boolean.valueOf(preferences.getBoolean(key, (Boolean) defaultVal));
        } else if (defaultVal instanceof Float) {
            return (T) Float.valueOf(preferences.getFloat(key, (Float) defaultVal));
        } else if (defaultVal instanceof Long) {
            return (T) Long.valueOf(preferences.getLong(key, (Long) defaultVal));
        }
        return null;
    }

    public static void putPref(Context context, String key, Object setVal) {
        SharedPreferences preferences = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (setVal instanceof String) {
            editor.putString(key, (String) setVal);
        } else if (setVal instanceof Integer) {
            editor.putInt(key, (Integer) setVal);
        } else if (setVal instanceof Boolean) {
            editor.putBoolean(key, (Boolean) setVal);
        } else if (setVal instanceof Float) {
            editor.putFloat(key, (Float) setVal);
        } else if (setVal instanceof Long) {
            editor.putLong(key, (Long) setVal);
        } else {
            // Any other object is stored as its toString text, so it can only be read back as a
            // String.
            editor.putString(key, setVal.toString());
        }
        // commit writes on the calling thread and returns only after the write finishes.
        editor.commit();
    }
}
