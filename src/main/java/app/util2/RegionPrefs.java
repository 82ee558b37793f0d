/*
 * Stores the chosen region as an int preference under one key; getRegion returns -1 until a value
 * has been saved.
 */
package app.util2;

import android.content.Context;

import app.common.base.util.PreferenceUtils;

public class RegionPrefs {

    public static int getRegion(Context context) {
        return PreferenceUtils.getInt(context, "region_select_key", -1);
    }

    public static void setRegion(int region, Context context) {
        PreferenceUtils.putInt(context, "region_select_key", region);
    }
}
