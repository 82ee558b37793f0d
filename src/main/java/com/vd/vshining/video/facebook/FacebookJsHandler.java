/*
 * Receives a video description from page script under the bridge name "fb_handler". It builds a
 * Video with one MediaResource, also set as the preferred one, and reports it through
 * notifyResultWithFlags. Parse errors are only logged, so nothing is reported for a bad payload.
 */
package com.vd.vshining.video.facebook;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookJsHandler extends JsBridge {

	public FacebookJsHandler() {
		super("fb_handler");
	}

	/**
	 * Takes the id from videoID, falling back to rootID, and the stream URL from src. Width and
	 * height are optional.
	 */
	private Video parseVideo(String title, String watchLink, String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		Video video = new Video(VideoSource.facebook);
		video.vid = jobj.optString("videoID");
		if(TextUtils.isEmpty(video.vid)) video.vid = jobj.optString("rootID");

		// For example, title "Cats" with vid "123" gives "Cats-123". An empty title gives just
		// "123".
		video.title = TextUtils.isEmpty(title) ? video.vid : title + "-" +video.vid;
		video.watchLink = watchLink;

		String src = jobj.optString("src");

		MediaResource mediaResource = new MediaResource(video);

		// The extension comes from the src URL, so ".../a.mp4" gives "mp4" and the MIME type for
		// mp4. When no extension is found, the MIME type is left unset.
		String ext = MimeTypeMap.getFileExtensionFromUrl(src);
		mediaResource.ext = ext;
		if (!TextUtils.isEmpty(ext)) {
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			mediaResource.setMimeType(mimeType);
		}

		mediaResource.url = src;
		String width = jobj.optString("width");
		// Empty values and the text "null" are skipped. Any other non-numeric text makes parseInt
		// throw, and download logs that.
		if (!TextUtils.isEmpty(width) && !"null".equals(width)) {
			mediaResource.width = Integer.parseInt(width);
		}

		String height = jobj.optString("height");
		if (!TextUtils.isEmpty(height) && !"null".equals(height)) {
			mediaResource.height = Integer.parseInt(height);
		}

		// With a known width, the quality is chosen by comparing width and height against the
		// screen. Without one it stays auto.
		mediaResource.quality = mediaResource.width > 0 ? VideoQuality.preferQualityForScreen(mediaResource.width, mediaResource.height) : VideoQuality.auto;

		video.addResource(mediaResource);
		video.preferred = mediaResource;

		return video;
	}

	@JavascriptInterface
	public void download(String title, String watchLink, String json) {
		Logger.verbose("FBJSBridger", "download video json: %s", json);

		try {
			Video video = parseVideo(title,watchLink,json);
			notifyResultWithFlags(watchLink, video, false,true);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
}
