/*
 * Claims any URL containing "tube8.com" for the tube8 source. It returns a retry whose metadata
 * carries the current time in milliseconds as vid and the page URL itself as the resource info
 * URL. Any other URL yields null.
 */
package com.vd.vshining.video.tube;

import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;
import app.util.Logger;

public class TubeVideoProber extends BaseProber {

    @Override
    public ProbeResult probe(String url) {
        Logger.trace("XvideosVideoProber", "probeVideo url: %s", url);
        if (!url.contains("tube8.com"))
            return null;

        VideoMeta meta = new VideoMeta(VideoSource.tube8);
        meta.vid = String.valueOf(System.currentTimeMillis());
        meta.resInfoUrl = url;
        Logger.trace("XvideosVideoProber", "probeVideo meta.vid: %s, videoinfoUrl: %s", meta.vid, meta.resInfoUrl);

        return ProbeResult.retry(meta, 0);
    }
}
