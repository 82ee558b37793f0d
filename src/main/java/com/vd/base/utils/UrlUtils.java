package com.vd.base.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlUtils {
    public static String getUrlAuthority(String urlStr){
        try {
            URL url = new URL(urlStr);
            return url.getAuthority();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The URL's query, decoded in the given charset (raw if it can't be); null when it has none. */
    public static String getQuery(URL url, String charset) {
        String query = url.getQuery();
        if (query == null)
            return null;
        try {
            return URLDecoder.decode(query, charset);
        } catch (Exception e) {
            return query;
        }
    }

    /** name=value pairs split on '&' and the first '='; never null. */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null)
            return params;
        for (String pair : query.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return params;
    }

    /** A short name for the site of the URL: the host's second-level label ("m.youtube.com" -> "youtube"). */
    public static String toSourceName(String urlStr) {
        try {
            String[] labels = new URL(urlStr).getHost().split("\\.");
            return labels.length >= 2 ? labels[labels.length - 2] : labels[0];
        } catch (MalformedURLException e) {
            return "unknown";
        }
    }
}
