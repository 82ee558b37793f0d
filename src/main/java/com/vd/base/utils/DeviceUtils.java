/*
 * Holds one process-wide token and user agent in static fields and exposes the client returned by
 * HttpUtils.
 * Creates and stores a device identifier and reads the SIM country. generateDeviceId builds the id
 * from a random UUID, not from hardware. Each call therefore yields a new value and overwrites the
 * stored one under the IMEI_CACHE preference key.
 */
package com.vd.base.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.briteria.wink.util.HttpUtils;

import lib.core.util.key.KeyUtils;
import lib.core.util.text.EncodingUtils;
import app.util.Logger;
import app.common.base.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import okhttp3.OkHttpClient;

public class DeviceUtils {
    private static String token;
    private static String userAgent;

    public static OkHttpClient getHttpClient() {
        return HttpUtils.getClient();
    }

    public static void setToken(String token){
        DeviceUtils.token = token;
    }

    public static String getToken(){
        return token;
    }

    public static void setUserAgent(String userAgent){
        DeviceUtils.userAgent = userAgent;
    }

    public static String getUserAgent(){
        return userAgent;
    }

    public static String generateDeviceId(Context context) {
        String deviceId = null;
        String uuidString = UUID.randomUUID().toString();
        try {
            deviceId = "UUID_" + KeyUtils.toKey(EncodingUtils.encode(uuidString,"utf-8"));
        } catch (UnsupportedEncodingException e) {
            Logger.printStackTrace(e);
        }

        // Nothing is saved when encoding fails, and null is returned.
        if(!TextUtils.isEmpty(deviceId)) {
            saveDeviceId(context, deviceId);
        }

        return deviceId;
    }

    public static void saveDeviceId(Context context, String deviceId){
        PreferenceUtils.putString(context, "IMEI_CACHE", deviceId);
    }

    public static String getSimCountry(Context context){
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            return tm.getSimCountryIso();
        }

        // Returns an empty string, not null, when there is no telephony service.
        return "";
    }
}
