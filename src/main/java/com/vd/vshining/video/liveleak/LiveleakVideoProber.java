/*
 * Recognises liveleak watch URLs by a fixed prefix and pulls the "t" query parameter out as the
 * video id. A match returns a retry ProbeResult with flag 0 that carries a VideoMeta holding the
 * id and original URL. Other URLs return null.
 */
package com.vd.vshining.video.liveleak;

import android.net.Uri;
import android.text.TextUtils;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc liveleak视频嗅探判断
 */
public class LiveleakVideoProber extends BaseProber {

    private Map<String, String> options = new HashMap<>();

    @Override
    public ProbeResult probe(String resInfoUrl) {
        Logger.verbose("LiveleakVideoProber", "probeVideo url: %s", resInfoUrl);
        String videoId = extractVideoId(resInfoUrl);
        // An empty or missing t, for example "/view?t=", is treated like a non-matching URL and
        // yields null.
        if (!TextUtils.isEmpty(videoId)) {
            VideoMeta meta = new VideoMeta(VideoSource.liveleak);
            meta.vid = videoId;
            meta.resInfoUrl = resInfoUrl;
            // Flag 0 is the same value LiveleakJsProber switches on to call probe_video().
            return ProbeResult.retry(meta, 0);
        }
        return null;
    }

    private String extractVideoId(String probedUrl) {
        // This is a literal prefix match, so the scheme and host must equal getDomainAuthority()
        // exactly and t must be the first parameter. For example, <authority>/view?t=ab12 gives
        // "ab12", while <authority>/view?a=1&t=ab12 gives null.
        if (probedUrl.startsWith(VideoSource.liveleak.getDomainAuthority() + "/view?t=")) {
            return Uri.parse(probedUrl).getQueryParameter("t");
        }
        return null;
    }
}
