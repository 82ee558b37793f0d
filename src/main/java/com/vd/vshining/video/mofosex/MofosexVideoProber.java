/*
 * Accepts only URLs on the Mofosex domain whose path starts with "/videos/". The video id is the
 * first run of digits found in the URL. URLs that fail to parse, point elsewhere or contain no
 * digits give null. An accepted URL gives a retry result with 0 and the URL as resInfoUrl.
 */
package com.vd.vshining.video.mofosex;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MofosexVideoProber extends BaseProber {

	private final Pattern videoIdPattern = Pattern.compile("\\d+");
	
	@Override
	public ProbeResult probe(String url) {
		URL urlObj = null;
		try {
			urlObj = new URL(url);
		} catch (MalformedURLException e) {
			return null;
		}
		
		if(!VideoSource.mofosex.getDomain().equals(urlObj.getAuthority())) return null;
		
		String path = urlObj.getPath();
		if(path == null || !path.startsWith("/videos/")) {
			return null; // 只支持这个链接
		}

        VideoMeta meta = new VideoMeta(VideoSource.mofosex);
        // The pattern scans the whole URL, not only the path. For example,
        // ".../videos/some-title-12345.html" gives vid "12345" as long as no digit appears earlier
        // in the URL.
        Matcher matcher = videoIdPattern.matcher(url);
        if(matcher.find()) {
            String vid = matcher.group();
            meta.vid = vid;
        } else {
            return null;
        }
		meta.resInfoUrl = url;
        return ProbeResult.retry(meta, 0);
	}

}
