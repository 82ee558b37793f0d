/*
 * Decides from the URL alone whether a page is a talk from the ted source. Two conditions must
 * both hold: the authority must contain the source's host suffix, and the path must contain
 * "talks". When they do, it returns a retry ProbeResult with 0 as its second argument. Every other
 * URL, including an empty one, gives null.
 */
package com.vd.vshining.video.ted;

import android.net.Uri;
import android.text.TextUtils;

import app.util.Logger;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

public class TedVideoProber extends BaseProber {

    @Override
    public ProbeResult probe(String url) {
        Logger.info("TedVideoProber", "probeVideo url: %s", url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return createResult(url);
    }

    private ProbeResult createResult(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        if (authority != null && authority.contains(VideoSource.ted.getHostSuffix())) {
            String path = uri.getPath();
            // A host match alone is not enough. The site's home page has no "talks" in its path
            // and returns null, while a path like "/talks/some_name" passes.
            if (!TextUtils.isEmpty(path) && path.contains("talks")) {
                VideoMeta meta = new VideoMeta(VideoSource.ted);
                return ProbeResult.retry(meta, 0);
            }
        }
        return null;
    }
}
