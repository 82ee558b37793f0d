/*
 * Treats a URL as a Facebook page to probe only when it has no file extension or a "php" one,
 * parses as a URL and has the Facebook domain as its authority. It returns a retry result with 1
 * and the URL as resInfoUrl, and null in every other case.
 */
package com.vd.vshining.video.facebook;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;
import app.util.Logger;

import java.net.MalformedURLException;
import java.net.URL;

public class FacebookVideoProber extends BaseProber {

	@Override
	public ProbeResult probe(String url) {
		Logger.verbose("FaceBookVideoProber", "probeVideo url: %s", url);

		// only urls without an extension or with a php extension are probed
		String url_ext = MimeTypeMap.getFileExtensionFromUrl(url);
		// For example, "…/video.php?v=1" and "…/watch/" pass this check, while "…/clip.mp4"
		// returns null.
		if(!TextUtils.isEmpty(url_ext)){
			if(!"php".equals(url_ext)){
				return null;
			}
		}

		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}

		if(!VideoSource.facebook.getDomain().equals(urlObj.getAuthority())) return null;

		VideoMeta meta = new VideoMeta(VideoSource.facebook);
		meta.resInfoUrl = url;
		return ProbeResult.retry(meta, 1);
	}
}
