/*
 * Turns a link on the vk domain into a retry ProbeResult. The result carries the link's path as
 * the video id, the full link as the resource info URL, and a probe type chosen by the path. Any
 * other link, or an empty one, gives null.
 */
package com.vd.vshining.video.vk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.Logger;

public class VkVideoProber extends BaseProber {

    final Pattern pathPattern = Pattern.compile("^/video.*");

    // Returns the id taken from the url and the probe type: 0 for a single video page, 1 otherwise.
    private Pair<String, Integer> parseUri(String uri) {
        Uri root = Uri.parse(uri);
        String watchLink = null;
        int watchType = 1;
        String host = root.getAuthority();
        // The authority must equal the domain exactly; any other host leaves watchLink null, so
        // probeVideo returns null.
        if (VideoSource.vk.getDomain().equals(host)) {
            String path = root.getPath();
            // An empty path falls back to the host, which then serves as the id.
            watchLink = !TextUtils.isEmpty(path) ? path : root.getAuthority();
            Matcher m = pathPattern.matcher(path);
            // The path must begin with /video: /video-12_34 gives type 0 and /clips gives type 1.
            if (m.matches()) {
                watchType = 0;
            }
        }
        return new Pair<>(watchLink, watchType);
    }

    private ProbeResult probeVideo(String uri) {
        Pair<String, Integer> pair = parseUri(uri);
        if (!TextUtils.isEmpty(pair.first)) {
            VideoMeta videoMeta = new VideoMeta(VideoSource.instagram);
            videoMeta.vid = pair.first;
            // The whole original link is kept alongside the id, so a later step can fetch from it.
            videoMeta.resInfoUrl = uri;
            return ProbeResult.retry(videoMeta, pair.second);
        }

        return null;
    }

    @Override
    public ProbeResult probe(String uriString) {
        Logger.info("VkVideoProber", "probeVideo url: %s", uriString);
        if (TextUtils.isEmpty(uriString)) {
            return null;
        }
        return probeVideo(uriString);
    }
}
