/*
 * Accepts a URL only when its authority equals the twitter source's domain exactly, and returns a
 * retry with a twitter metadata record. Empty URLs, and any other authority, including one that
 * adds a subdomain or port, give null.
 */
package com.vd.vshining.video.twitter;

import android.net.Uri;
import android.text.TextUtils;

import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;
import app.util.Logger;

public class TwitterVideoProber extends BaseProber {
    private ProbeResult probeByAuthority(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();

        if (VideoSource.twitter.getDomain().equals(authority)) {

            VideoMeta meta = new VideoMeta(VideoSource.twitter);
            return ProbeResult.retry(meta, 0);
        }
        return null;
    }

    @Override
    public ProbeResult probe(String url) {
        Logger.debug("TwitterVideoProber", "probeVideo url: %s", url);
        // Null and empty URLs are rejected before Uri.parse runs.
        if (TextUtils.isEmpty(url)) return null;
        return probeByAuthority(url);
    }
}
