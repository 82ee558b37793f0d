/*
 * Classifies a URL for the vimeo source by its host and path. Only URLs whose authority exactly
 * equals the source domain are accepted. Of those, a path starting with a numeric id gives a retry
 * ProbeResult with 1 as its second argument, and any other path gives 1. Both results keep the
 * original URL as resInfoUrl. A malformed or foreign URL gives null.
 */
package com.vd.vshining.video.vimeo;

import app.util.Logger;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VimeoVideoProber extends BaseProber {

	private final Pattern pathPattern;

	public VimeoVideoProber() {
		// Matches a path that begins with a slash and digits. "/123456" and "/123456/details"
		// match, but "/channels/staff" does not.
		pathPattern = Pattern.compile("^/(\\d+)");
	}

	@Override
	public ProbeResult probe(String resUrl) {
		Logger.debug("VimeoVideoProber", "probeVideo url: %s", resUrl);
		URL url;
		try {
			url = new URL(resUrl);
		} catch (MalformedURLException e1) {
			return null;
		}
		String path = url.getPath();
		String host = url.getAuthority();
		// This is an exact string comparison with the URL's authority. An authority with a port,
		// or with a different subdomain from the configured domain, returns null.
		if (!VideoSource.vimeo.getDomain().equals(host)) {
			return null;
		}
		Matcher matcher = this.pathPattern.matcher(path);
		boolean singleVideo = false;
		if (matcher.find()) {
			singleVideo = true;
		}
		// A numeric path is treated as a single video and gets 0 as the second argument. Any other
		// path on the domain, such as a listing page, gets 1.
		if (singleVideo) {
			VideoMeta meta = new VideoMeta(VideoSource.vimeo);
			meta.resInfoUrl = resUrl;
			return ProbeResult.retry(meta, 0);
		} else {
			VideoMeta meta = new VideoMeta(VideoSource.vimeo);
			meta.resInfoUrl = resUrl;
			return ProbeResult.retry(meta, 1);
		}
	}
}
