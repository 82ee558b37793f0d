/*
 * Accepts any link whose host contains the xtube host suffix and answers with a retry of type 0
 * carrying an otherwise empty VideoMeta; empty or foreign links give null.
 */
package com.vd.vshining.video.xtube;

import android.net.Uri;
import android.text.TextUtils;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;
import app.util.Logger;

public class XtubeVideoProber extends BaseProber {
	
	private ProbeResult probeXtubeLink(String url) {
		Uri uri = Uri.parse(url);
		String authority = uri.getAuthority();
		// This is a containment test, so subdomains, and any host with the suffix anywhere inside
		// it, match; a link without an authority gives null.
		if (authority != null && authority.contains(VideoSource.xtube.getHostSuffix())) {
			VideoMeta videoMeta = new VideoMeta(VideoSource.xtube);
			return ProbeResult.retry(videoMeta, 0);
		}
		return null;
	}

	@Override
	public ProbeResult probe(String url) {
		Logger.infoFormat("XtubeVideoProber", "probeVideo url: %s", url);
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return probeXtubeLink(url);
	}
}
