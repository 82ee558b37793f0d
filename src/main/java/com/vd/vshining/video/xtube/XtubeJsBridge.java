/*
 * Receives video details from script running in a page and turns them into a Video. probeVideo
 * parses the JSON, parseVideo reads the poster, the title and the mediaDefinition list, and
 * addVideoResource adds one MediaResource per entry. Each resource gets its extension, its MIME
 * type and a quality guessed from its label. The result, or a flagged empty result after any
 * exception, goes back through the JsBridge notify methods together with the page URL.
 */
package com.vd.vshining.video.xtube;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.FileNameUtils;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XtubeJsBridge extends JsBridge {

	public XtubeJsBridge() {
		super("xtube_handler");
	}

	private void addVideoResource(Video video, String url,
			String qualityString) {
		// Entries without a videoUrl arrive as empty strings from optString and are skipped.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		
		MediaResource res = new MediaResource(video);
		String ext = FileNameUtils.getExtension(url);
		res.ext = ext;

		if (!TextUtils.isEmpty(ext)) {
			// The MIME type is null when the platform's map does not know the extension.
			String mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(ext);
			res.setMimeType(mimeType);
		}

		res.url = url;
		setQualityFromLabel(qualityString, res);

		res.name = qualityString;
		video.addResource(res);
	}

	private void setQualityFromLabel(String label, MediaResource res) {
		VideoQuality quality = VideoQuality.auto;
		// The first match wins, in this order: the label "720p" gives hd720, "240p" gives small,
		// and "360p" or an empty label stays auto.
		if (label.contains("1080")) {
			quality = VideoQuality.hd1080;
		} else if (label.contains("720")) {
			quality = VideoQuality.hd720;
		} else if (label.contains("480")) {
			quality = VideoQuality.medium;
		} else if (label.contains("240") || label.contains("180")) {
			quality = VideoQuality.small;
		}

		res.setQuality(quality);
	}

	private Video parseVideo(String watchLink, String json) throws JSONException {
		JSONObject data = new JSONObject(json);
		String imgUrl = data.optString("poster");
		String title = data.optString("title");

		Video video = new Video(VideoSource.xtube);
		video.thumbnailUrl = imgUrl;
		video.title = title;

		// the video id is the part of the link after the last '-'
		video.vid = watchLink.substring(watchLink.lastIndexOf("-") + 1);

		video.watchLink = watchLink;
		video.resInfoUrl = watchLink;

		JSONArray mediaDefinition = data.optJSONArray("mediaDefinition");
		// A missing or empty list returns null after the Video is built, so probeVideo reports a
		// null video through notifyResult, not through the error path.
		if ( mediaDefinition == null || mediaDefinition.length() <= 0) {
			return null;
		}

		for (int i = 0; i < mediaDefinition.length(); ++i) {
			// getJSONObject throws if an entry is not an object; that ends parsing, and probeVideo
			// sends the flagged error result instead.
			JSONObject quality = mediaDefinition.getJSONObject(i);
			String url = quality.optString("videoUrl");
			String qualityString = quality.optString("quality");
			addVideoResource(video, url, qualityString);
		}

		return video;
	}

	// Called from the injected script with the page URL and the video JSON
	@JavascriptInterface
	public void probeVideo(String url, String json) {
		Logger.info("XtubeJsBridger", "probeVideo json: " + json);
		try {
			Video video = parseVideo(url, json);
			notifyResult(url, video, false);

		} catch (Exception e) {
			Logger.logException(e);
			// Any failure, including bad JSON, is reported with a null video and the last flag
			// set, which tells it apart from the null-video case of an empty list.
			notifyResultWithFlags(url, null, false, true);
		}
	}
}
