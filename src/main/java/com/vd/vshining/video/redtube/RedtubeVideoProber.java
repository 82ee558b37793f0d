/*
 * Decides from the URL alone whether a page belongs to the redtube source. A URL whose authority
 * contains the source's host suffix yields a retry ProbeResult with 0 as its second argument. An
 * empty URL, or any other URL, yields null.
 */
package com.vd.vshining.video.redtube;

import android.net.Uri;
import android.text.TextUtils;

import app.util.Logger;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

public class RedtubeVideoProber extends BaseProber {

    @Override
    public ProbeResult probe(String url) {
        Logger.info("RedtubeVideoProber", "probeVideo url: %s", url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        return createResult(url);
    }

    private ProbeResult createResult(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        // The check uses contains, so the suffix may appear anywhere in the authority, including
        // after a subdomain. A URL with no authority, such as a bare path, returns null.
        if (authority != null && authority.contains(VideoSource.redtube.getHostSuffix())) {
            VideoMeta meta = new VideoMeta(VideoSource.redtube);
            return ProbeResult.retry(meta, 0);
        }
        return null;
    }
}
