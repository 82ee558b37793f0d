/*
 * Holds one process-wide token and user agent in static fields and exposes the client returned by
 * HttpUtils.
 */
package com.vd.base.utils;

import com.briteria.wink.util.HttpUtils;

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
}
