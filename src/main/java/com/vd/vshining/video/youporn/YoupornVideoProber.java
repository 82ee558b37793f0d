/*
 * Sorts a URL by authority and path. Malformed URLs and other hosts give null, and paths on the
 * host without a /watch/digits/ prefix give ProbeResult.EMPTY. Watch URLs give a retry result
 * carrying the numeric id and the original URL.
 */
package com.vd.vshining.video.youporn;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoupornVideoProber extends BaseProber {

    @Override
    public ProbeResult probe(String url) {
        Logger.debug("YoupornVideoProber", "probeVideo url: %s", url);
        URL urlObj;
        try {
            urlObj = new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }

        if (!"www.youporn.com".equals(urlObj.getAuthority())) {
            return null;
        }
        String pathSegments = urlObj.getPath();
        // Needs a slash after the digits, so /watch/12345/title matches with vid 12345, but
        // /watch/12345 alone does not.
        Pattern pattern = Pattern.compile("^/watch/(\\d+)/");
        Matcher matcher = pattern.matcher(pathSegments);

        if (matcher.find()) {
            String vid = matcher.group(1);
            VideoMeta meta = new VideoMeta(VideoSource.youporn);
            meta.vid = vid;
            meta.resInfoUrl = url;
            // Only the metadata is filled here; no Video is attached to the result.
            return ProbeResult.retry(meta, 0);
        }
        return ProbeResult.EMPTY;
    }
}
