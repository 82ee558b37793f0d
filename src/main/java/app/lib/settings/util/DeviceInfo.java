package app.lib.settings.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vd.base.utils.DeviceUtils;

import app.common.base.util.PreferenceUtils;

/**
 * Phone number and device id shown and sent with feedback.
 */
public class DeviceInfo {

    /** The line-1 number, or null when it is unknown or not permitted. */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The stored device id (IMEI_CACHE), created on first use. */
    public static String getDeviceId(Context context) {
        String id = PreferenceUtils.getString(context, "IMEI_CACHE", null);
        return TextUtils.isEmpty(id) ? DeviceUtils.generateDeviceId(context) : id;
    }
}
