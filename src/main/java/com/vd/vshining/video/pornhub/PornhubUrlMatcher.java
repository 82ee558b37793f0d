/*
 * Recognises Pornhub watch-page URLs. A match becomes a retry result, with 0 passed along, holding
 * a VideoMeta whose id is the view key and whose info URL is the original string. URLs that fail
 * to parse, are on another host or lack a view key give null.
 */
package com.vd.vshining.video.pornhub;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PornhubUrlMatcher extends BaseProber {
    public PornhubUrlMatcher() {
    }

    /**
     * Anchored at the start of the file part; the key is 6 to 30 characters from the listed class.
     * find needs only this prefix, so further query parameters after the key are allowed.
     */
    final Pattern viewKeyPattern = Pattern.compile("^/view_video.php\\?viewkey=([a-zA-Z0-9-_]{6,30})");

    @Override
    public ProbeResult probe(String source) {
        URL url;
        try {
            url = new URL(source);
        } catch (MalformedURLException e) {
            return null;
        }

        // The authority must equal the domain exactly, so an added port or another subdomain
        // fails.
        if (!VideoSource.pornhub.getDomain().equals(url.getAuthority())) {
            return null;
        }

        // getFile keeps the query string, which is where the view key lives.
        String file = url.getFile();
        Matcher matcher = viewKeyPattern.matcher(file);
        if (matcher.find()) {
            VideoMeta meta = new VideoMeta(VideoSource.pornhub);
            meta.vid = matcher.group(1);
            meta.resInfoUrl = source;

            return ProbeResult.retry(meta, 0);
        }

        return null;
    }
}
