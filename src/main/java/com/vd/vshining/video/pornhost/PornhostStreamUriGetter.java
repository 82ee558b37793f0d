/*
 * Fills a Video from a fetched HTML page rather than from a page script. parseContent is called by
 * AbstractStreamUriGetter with the response body. It reads the title, thumbnail, duration and id
 * from the document, and adds a resource for each child of the player element whose source path
 * contains videos. Fields already set on the Video are kept, except the title, which is always
 * replaced by the page title. A missing player or details element, an empty player, or a child
 * whose src is not a valid URL raises IOException.
 */
package com.vd.vshining.video.pornhost;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.media.MimeExtMap;
import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import okhttp3.MediaType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PornhostStreamUriGetter extends AbstractStreamUriGetter {
	public PornhostStreamUriGetter(Context context) {
		super(context);
	}

	@Override
	protected void parseContent(String content, MediaType mediaType, Video video) throws IOException {
		// parse content
        Document doc = Jsoup.parse(content, VideoSource.pornhost.getDomainAuthority());
		String title = doc.title();
		video.title = title;
        String url;
		// resInfoUrl falls back to the watch link only when it is empty; the local url variable is
		// not used elsewhere.
		if (TextUtils.isEmpty(video.resInfoUrl)) {
            url = video.watchLink;
            video.resInfoUrl = url;
        }

		Element videoPlayer = doc.getElementById("ts_videoplayer");
		if (videoPlayer == null) {
			throw new IOException("cannot find download url");
		}

		if (TextUtils.isEmpty(video.thumbnailUrl)) {
			String poster = videoPlayer.attr("poster");
			video.thumbnailUrl = poster;
		}

		// Duration is scanned for only when it is absent. Every child containing Length:
		// overwrites it, so the last match wins. For example, Length: 12:34 gives 12:34, because
		// the cut is made at the first colon.
		if (TextUtils.isEmpty(video.duration)) {
			Element videoDetails = doc.getElementById("video-details");
			if (videoDetails == null) {
				throw new IOException("cannot find duration");
			}
			List<Element> list = videoDetails.children();
			for (int i = 0; i < list.size(); i++) {
				String tmp = list.get(i).text();
				if (!TextUtils.isEmpty(tmp)) {
    				if (tmp.contains("Length:")) {
    					String duration = tmp.substring(tmp.indexOf(':') + 1, tmp.length()).trim();
    					video.duration = duration;
    				}
				}
			}
		}

		// The details element is required even when vid is already set, so a page without it fails
		// at this point.
		Element idElement = doc.getElementById("video-details");
		if (idElement == null) {
			throw new IOException("cannot find vid");
		}
		if (TextUtils.isEmpty(video.vid)) {
			String id = idElement.attr("data-id");
            video.vid = id;
        }

		List<Element> list = videoPlayer.children();
		if (list == null || list.isEmpty()) {
			throw new IOException("cannot find download url");
		}

		String ext = "";
		for (int i = 0; i < list.size(); i++) {
			String tmp = list.get(i).attr("src");

			// An src that is not an absolute URL, including a missing attribute, aborts the whole
			// parse instead of skipping that child.
			URL dUrl = null;
			try {
				dUrl = new URL(tmp);
			} catch (MalformedURLException e) {
				// handled by the null check below
			}
			if (dUrl == null) {
				throw new IOException("cannot find download url");
			}
			String uri = dUrl.getPath();
			if (TextUtils.isEmpty(uri)) {
				continue;
			}

			String type = "";
			// Only sources whose path contains videos become resources; all other children are
			// skipped silently.
			if (uri.contains("videos")) {
				ext = MimeTypeMap.getFileExtensionFromUrl(tmp);
				ext = TextUtils.isEmpty(ext) ? "mp4" : ext;
				type = MimeExtMap.getMimeType(ext);
				if (TextUtils.isEmpty(type)) {
                    type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                }

                MediaResource res = new MediaResource(video);
				res.ext = ext;
				res.setMimeType(type);
                res.url = tmp;
                VideoQuality quality;
                // Quality comes from the part of the path from mobile_mp4 onward, with hd checked
                // before sd. A path ending in mobile_mp4_hd gives hd720, and paths without
                // mobile_mp4 get auto.
                if (uri.contains("mobile_mp4")) {
                    String label = uri.substring(uri.indexOf("mobile_mp4"), uri.length());
                    if (label.contains("hd")) {
                        quality = VideoQuality.hd720;
                    } else if (label.contains("sd")) {
                        quality = VideoQuality.medium;
                    } else {
                        quality = VideoQuality.small;
                    }
                } else {
                    quality = VideoQuality.auto;
                }
				res.quality = quality;

                video.addResource(res);
			}
		}
	}
}
