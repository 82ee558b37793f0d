/*
 * Static typed wrappers over PrefsUtil for booleans, ints, longs and strings, where each getter
 * passes a default of the wanted type so the right typed read is made.
 */
package app.common.base.util;

import android.content.Context;

import com.briteria.common.util.PrefsUtil;

/**
 * Typed reads and writes of the app's "share_data" preferences.
 */
public class PreferenceUtils {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PrefsUtil.getPref(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return PrefsUtil.getPref(context, key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return PrefsUtil.getPref(context, key, defValue);
    }

    /**
     * Returns null when the key has never been stored.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * Reads the "share_data" file directly in private mode, so a value stored under the same key
     * with another type makes SharedPreferences throw ClassCastException.
     */
    public static String getString(Context context, String key, String defValue) {
        // PrefsUtil.getPref picks the type from the default, so a null default is read here.
        return context.getSharedPreferences("share_data", Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PrefsUtil.putPref(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        PrefsUtil.putPref(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        PrefsUtil.putPref(context, key, value);
    }
}
