/*
 * Accepts any URL whose host equals the source's domain exactly and ignores the path. It returns a
 * retry result with a bare VideoMeta and count 0. Empty URLs and other hosts, such as subdomains,
 * give null.
 */
package com.vd.vshining.video.likee;

import android.net.Uri;
import android.text.TextUtils;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

public class LikeeVideoProber extends BaseProber {

    private ProbeResult matchUrl(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        if (VideoSource.likee.getDomain().equals(authority)) {
            return ProbeResult.retry(new VideoMeta(VideoSource.likee), 0);
        }
        return null;
    }

    @Override
    public ProbeResult probe(String url) {
        Logger.info("LikeeVideoProber", "probeVideo url: %s", url);

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        ProbeResult result = matchUrl(url);
        if (result != null) {
            return result;
        }

        return null;
    }
}
