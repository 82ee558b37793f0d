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
     * @param way way
     * @return ProbeResult
     */
    private ProbeResult probeHost(String way) {
        String authority = Uri.parse(way).getAuthority();
        if (authority != null && authority.contains(VideoSource.tiktok.getHostSuffix())) {
            VideoMeta video = new VideoMeta(VideoSource.tiktok);
            return ProbeResult.retry(video, 0);
        }
        return null;
    }

    @Override
    public ProbeResult probe(String way) {
        Logger.info("TikTokVideoProber", "probeVideo url: %s", way);
        if (TextUtils.isEmpty(way)) {
            return null;
        }
        return probeHost(way);
    }
}
