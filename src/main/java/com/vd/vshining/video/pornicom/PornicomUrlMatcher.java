/*
 * Recognises Pornicom video URLs. Any parsable URL on the exact domain whose path starts with
 * /videos/ becomes a retry result; its VideoMeta uses the whole path as the id and the original
 * string as the info URL.
 */
package com.vd.vshining.video.pornicom;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public class PornicomUrlMatcher extends BaseProber {
    public PornicomUrlMatcher() {
        Pattern.compile("/videos/");
    }

    @Override
    public ProbeResult probe(String source) {
        URL url;
        try {
            url = new URL(source);
        } catch (MalformedURLException e) {
            return null;
        }

        final String authority = url.getAuthority();
        // Unparsable URLs and other hosts return null, while a matching host with any other path
        // returns ProbeResult.EMPTY.
        if (!VideoSource.pornicom.getDomain().equals(authority)) {
            return null;
        }

        // getPath excludes the query, so /videos/abc?x=1 gives the id /videos/abc.
        final String file = url.getPath();
        if (file != null && file.startsWith("/videos/")) {
            VideoMeta meta = new VideoMeta(VideoSource.pornicom);
            meta.vid = file;
            meta.resInfoUrl = source;
            return ProbeResult.retry(meta, 0);
        }

        return ProbeResult.EMPTY;
    }
}
