/*
 * Decides from the URL alone whether it belongs to the tiktok source: probe rejects empty input
 * with null, and probeHost matches the URL authority against the source's host suffix.
 */
package com.vd.vshining.video.tiktok;

import android.net.Uri;
import android.text.TextUtils;

import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

/**
 * {@code TikTokVideoProber} detect video link from media link.
 */
public class TikTokVideoProber extends BaseProber {

    /**
     *
     * @param url url
     * @return ProbeResult
     */
    private ProbeResult probeHost(String url) {
        String authority = Uri.parse(url).getAuthority();
        // A contains test accepts any authority holding the suffix anywhere in it; a match returns
        // a retry result carrying a VideoMeta with only the source set, otherwise null.
        if (authority != null && authority.contains(VideoSource.tiktok.getHostSuffix())) {
            VideoMeta meta = new VideoMeta(VideoSource.tiktok);
            return ProbeResult.retry(meta, 0);
        }
        return null;
    }

    @Override
    public ProbeResult probe(String url) {
        Logger.info("TikTokVideoProber", "probeVideo url: %s", url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return probeHost(url);
    }
}
