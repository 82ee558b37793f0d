/*
 * Decides from the URL alone whether a page holds a video. Only the source's mobile host is
 * considered, and paged paths give an empty result. Otherwise the first run of digits in the path
 * becomes the vid of a retry result with count 0. Malformed URLs and other hosts give null.
 */
package com.vd.vshining.video.pornhost;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PornhostVideoProber extends BaseProber {

	@Override
	public ProbeResult probe(String url) {
		Logger.verbose("PornhostVideoProber", "probeVideo url: %s", url);
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			// handled by the null check below
		}

		if (urlObj == null || !"m.pornhost.com".equals(urlObj.getAuthority())) {
			return null;
		}

        String path = urlObj.getPath();
        // This check comes before the id match because /p-2 would otherwise yield 2 as a vid.
        if (Pattern.compile("/p-(\\d+)").matcher(path).find()) {
        	// paged URLs (/p-N) yield no video
			return ProbeResult.EMPTY;
        }
        // The optional leading minus sits outside the group, so /video-123 gives vid 123; a path
        // with no digits returns EMPTY.
        Pattern pattern = Pattern.compile("\\-?(\\d+)");
		Matcher matcher = pattern.matcher(path);
		if (matcher.find()) {
            String vid = matcher.group(1);
			VideoMeta meta = new VideoMeta(VideoSource.pornhost);
            meta.vid = vid;
            meta.resInfoUrl = url;
			return ProbeResult.retry(meta, 0);
		}
		return ProbeResult.EMPTY;
	}
}
