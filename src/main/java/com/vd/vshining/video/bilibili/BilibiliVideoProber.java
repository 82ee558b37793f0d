/*
 * Accepts a URL as a Bilibili video page only when it parses, its authority equals the bilibili
 * domain and its path starts with "/video". Otherwise it returns null. An accepted page yields a
 * VideoMeta whose resInfoUrl is the page URL, wrapped in a retry result with 0.
 */
package com.vd.vshining.video.bilibili;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;
import app.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public class BilibiliVideoProber extends BaseProber {

	@Override
	public ProbeResult probe(String url) {
		Logger.debug("BiliVideoProber", "probeVideo url: %s", url);
				
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
		
		String path = urlObj.getPath();
		if(!VideoSource.bilibili.getDomain().equals(urlObj.getAuthority())) return null;
		if(!path.startsWith("/video")) return null;
		
		VideoMeta meta = new VideoMeta(VideoSource.bilibili);
		// No id is taken from the URL, so the current time in milliseconds serves as a distinct
		// vid for each probe.
		meta.vid = String.valueOf(System.currentTimeMillis());
		meta.resInfoUrl = url;
		Logger.debug("BiliVideoProber", "probeVideo meta.vid: %s, videoinfoUrl: %s", meta.vid, meta.resInfoUrl);
		return ProbeResult.retry(meta, 0);
	}

}
