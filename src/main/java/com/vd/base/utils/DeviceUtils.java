/*
 * Holds one process-wide token in a static field and exposes the client returned by HttpUtils.
 */
package com.vd.base.utils;

import com.briteria.wink.util.HttpUtils;

import okhttp3.w;

public class DeviceUtils {
    private static String token;

    public static w getHttpClient() {
        return HttpUtils.getClient();
    }

    public static void setToken(String token){
        DeviceUtils.token = token;
    }

    public static String getToken(){
        return token;
    }
}
