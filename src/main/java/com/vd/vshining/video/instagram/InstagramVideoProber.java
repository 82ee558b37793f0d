/*
 * Maps a URL on the source's exact domain to a VideoMeta whose vid is the URL path. The retry
 * count is 0 for post and tv paths and 1 for all other paths. parseLocation computes the location
 * and retry pair, and buildResult wraps it in a ProbeResult. probe returns null for empty URLs and
 * for other hosts.
 */
package com.vd.vshining.video.instagram;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

import java.util.regex.Pattern;

public class InstagramVideoProber extends BaseProber {
    /**
     * Each pattern needs a segment after the prefix followed by another slash, so /p/abc/ matches
     * while /p/abc does not.
     */
    final Pattern postPattern = Pattern.compile("^/p/.*/.*");
    final Pattern tvPattern = Pattern.compile("^/tv/.*/.*");

    private Pair<String, Integer> parseLocation(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();

        String location = null;
        // Stays 1 for paths outside the post and tv patterns. It is also returned for other hosts,
        // where location is null and buildResult discards the pair.
        int retry = 1;
        if (VideoSource.instagram.getDomain().equals(authority)) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                location = path;
            } else {
                // With no path, the host itself becomes the location, so the domain root still
                // yields a non-empty vid.
                location = uri.getAuthority();
            }
            // post and tv pages are probed as a single video
            if (postPattern.matcher(path).matches() || tvPattern.matcher(path).matches()) {
                retry = 0;
            }
        }

        return new Pair<>(location, retry);
    }

    private ProbeResult buildResult(String url) {
        Pair<String, Integer> locationPair = parseLocation(url);
        String vid = locationPair.first;
        // A null or empty location means the host did not match, so no result is built.
        if (!TextUtils.isEmpty(vid)) {
            VideoMeta meta = new VideoMeta(VideoSource.instagram);
            meta.vid = vid;
            meta.resInfoUrl = url;
            return ProbeResult.retry(meta, locationPair.second);
        }
        return null;
    }

    @Override
    public ProbeResult probe(String url) {
        Logger.info("InstagramVideoProber", "probeVideo url: %s", url);

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ProbeResult result = buildResult(url);
        if (result != null) {
            return result;
        }

        return null;
    }
}
