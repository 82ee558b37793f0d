/*
 * Recognises Xvideos video page urls and wraps them in a VideoMeta holding an id and the page url;
 * other urls give null.
 */
package com.vd.vshining.video.xvideos;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

public class XvideosVideoProber extends BaseProber {
    @Override
    public ProbeResult probe(String uriString) {
        Logger.debug("XvideosVideoProber", "probeVideo url: %s", uriString);
        if (!uriString.contains("xvideos.com/video")) {
            return null;
        }
        // With a scheme, the split gives scheme, empty, host, then the first path segment at index
        // 3; shorter splits fall back to the current time as id.
        String[] arr = uriString.split("/");
        String videoid;
        if (arr.length > 3) {
            videoid = arr[3];
        } else {
            videoid = String.valueOf(System.currentTimeMillis());
        }
        VideoMeta videoMeta = new VideoMeta(VideoSource.xvideos);
        videoMeta.vid = videoid;
        videoMeta.resInfoUrl = uriString;
        Logger.debug("XvideosVideoProber", "probeVideo meta.vid: %s, videoinfoUrl: %s", videoMeta.vid, videoMeta.resInfoUrl);
        return ProbeResult.retry(videoMeta, 0);
    }
}
