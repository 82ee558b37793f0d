/*
 * Recognises SoundCloud track URLs and turns them into a resolve request for the mobile API. It
 * captures a client id from the first URL that contains one and keeps it in a shared static field
 * that both this class and SCStreamUriGetter read. A track page on the SoundCloud domain, or a URL
 * carrying permalink_url, is accepted only when its path has exactly two segments and a client id
 * is known. Search pages with a query give an empty result, and malformed URLs give null.
 */
package com.vd.vshining.video.soundcloud;

import android.text.TextUtils;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.Logger;

public class SoundCloudVideoProber extends BaseProber {
    public static String clientId;
    @Override
    public ProbeResult probe(String url) {
        Logger.d("SoundCloudVideoProber", "probeVideo url: %s", url);
        URL urlObj;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException ex) {
            return null;
        }
        int loc = url.lastIndexOf("client_id");
        if (TextUtils.isEmpty(clientId) && loc != -1) {
            // Starts one character before client_id so the separator is kept: for
            // ...?a=1&client_id=xyz it stores &client_id=xyz, which is appended directly to the
            // resolve URL. Once set, it is never replaced by later URLs.
            clientId = url.substring(loc - 1);
        }
        String path = urlObj.getPath();

        Pattern pattern = Pattern.compile("/search/(\\w+)");
        Matcher matcher = pattern.matcher(path);
        boolean find = matcher.find();
        if (find && !TextUtils.isEmpty(urlObj.getQuery())) {
            return ProbeResult.EMPTY;
        }
        if (VideoSource.soundcloud.getDomain().equals(urlObj.getAuthority()) && isSingleSegmentPath(path)) {
            VideoMeta meta = new VideoMeta(VideoSource.soundcloud);
            meta.resInfoUrl = "https://api-mobi.soundcloud.com/resolve?permalink_url=https%3A//soundcloud.com" + path + clientId;
            meta.watchLink = url;
            return ProbeResult.success(meta);
        } else if (url.contains("permalink_url")) {
            loc = url.lastIndexOf("soundcloud.com");
            int end = url.indexOf("&client_id");
            if (loc > 0 && end > 0) {
                // Skips the 14 characters of soundcloud.com and stops at &client_id, so
                // ...soundcloud.com/user/track&client_id=x yields /user/track.
                path = url.substring(loc + 14, end);
            } else {
                path = "";
            }
            if (isSingleSegmentPath(path)) {
                VideoMeta meta = new VideoMeta(VideoSource.soundcloud);
                meta.resInfoUrl = "https://api-mobi.soundcloud.com/resolve?permalink_url=https%3A//soundcloud.com" + path + clientId;
                meta.watchLink = url;
                return ProbeResult.success(meta);
            }
        }
        return ProbeResult.EMPTY;
    }

    // true for a path of the form /user/track, and only once a client id is known
    private boolean isSingleSegmentPath(String path) {
        int loc = path.lastIndexOf('/');
        String subPath = path;
        int slashCount = 0;
        // Counts the slashes after the first one by cutting the path at each last slash:
        // /user/track gives 1, /user gives 0 and /a/b/c gives 2. A trailing slash also counts, so
        // /user/ gives 1.
        while (loc > 0) {
            subPath = subPath.substring(0, loc);
            loc = subPath.lastIndexOf('/');
            slashCount++;
        }

        return slashCount == 1 && !TextUtils.isEmpty(clientId);
    }
}
