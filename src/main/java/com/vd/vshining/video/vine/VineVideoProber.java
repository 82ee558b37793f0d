/*
 * Accepts a URL when it begins with the vine source's domain authority string, returning a retry
 * ProbeResult with a source-only VideoMeta, and null otherwise.
 */
package com.vd.vshining.video.vine;

import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

/**
 * {@code VineVideoProber} detect video link from media link.
 */
public class VineVideoProber extends BaseProber {

    @Override
    public ProbeResult probe(String url) {
        Logger.debug("VineVideoProber", "probeVideo url: %s", url);
        if (url.startsWith(VideoSource.vine.getDomainAuthority())) {
            VideoMeta meta = new VideoMeta(VideoSource.vine);
            return ProbeResult.retry(meta, 0);
        }
        return null;
    }
}
