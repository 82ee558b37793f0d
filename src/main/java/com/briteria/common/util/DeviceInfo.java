/*
 * Gives the device model and a country code for request fields, uppercased where a code is found
 * and with spaces removed.
 */
package com.briteria.common.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfo {
    public static String getModel() {
        String result = Build.MODEL;
        if (result != null) {
            return result.replace(" ", "");
        }
        return result;
    }

    public static String getSimCountry(Context context) {

        // If getting the service or the SIM country throws, result stays "" unless an earlier step
        // already set it.
        String result = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = manager.getSimCountryIso();
            // Falls back to the default locale's country when the SIM gives none; "us" becomes
            // "US".
            if (result == null || result.isEmpty()) {
                result = Locale.getDefault().getCountry();
            }
            if (result != null) {
                result = result.toUpperCase();
            }
        } catch (Exception e) {
        }

        if (result != null) {
            result = result.replace(" ", "");
        }
        return result;
    }
}
