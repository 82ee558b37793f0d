/*
 * Two ways to make HTTP requests that carry the device user agent: a lazily built, shared
 * OkHttpClient whose interceptor adds the header, and a plain HttpURLConnection with the header
 * set directly.
 */
package com.briteria.wink.util;

import com.vd.base.utils.DeviceUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The shared OkHttpClient, sending DeviceUtils' user agent on requests that set none. */
public class HttpUtils {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String ua = DeviceUtils.getUserAgent();
                    // A User-Agent already on the request is kept. With no device agent, the
                    // request goes out unchanged.
                    if (ua != null && request.header("User-Agent") == null)
                        request = request.newBuilder().header("User-Agent", ua).build();
                    return chain.proceed(request);
                }
            }).build();
        }
        return client;
    }

    public static HttpURLConnection openConnection(String url) throws IOException {
        // The connection is only created and configured here; it connects when the caller first
        // uses it.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        String ua = DeviceUtils.getUserAgent();
        if (ua != null)
            conn.setRequestProperty("User-Agent", ua);
        return conn;
    }
}
