package com.vd.base.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {
    public static String getUrlAuthority(String urlStr){
        try {
            URL url = new URL(urlStr);
            return url.getAuthority();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
