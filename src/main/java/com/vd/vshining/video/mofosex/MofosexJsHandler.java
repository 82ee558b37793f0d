/*
 * Receives page-script callbacks under the bridge name "mofo_handler" carrying a JSON map of
 * stream URLs keyed by quality. It builds a Video with one MediaResource per quality found and
 * passes it to notifyResult. In debug mode the raw payload is first saved through saveJson. A
 * parse error is reported as a null video with the download flag false.
 */
package com.vd.vshining.video.mofosex;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import app.media.MimeExtMap;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MofosexJsHandler extends JsBridge {

	public MofosexJsHandler() {
		super("mofo_handler");
	}

	/**
	 * Returns null for an empty payload. For each of quality_180p, 240p, 480p and 720p that is
	 * present, it adds a resource in that order. video_url is added as "videoUrl" only when both
	 * 180p and 240p are absent. For example, {"quality_480p":"a","video_url":"b"} gives resources
	 * "480p" then "videoUrl".
	 */
	private Video parseVideo(String watchLink, String thumbnailUrl, String jsonVideo) throws JSONException {
		if(TextUtils.isEmpty(jsonVideo)) return null;

		JSONObject mediaQualities = new JSONObject(jsonVideo);
		
		Video video = new Video(VideoSource.mofosex); 

		video.title = mediaQualities.optString("video_title");

		String uri = "";

		String quality180 = mediaQualities.optString("quality_180p");
		if(!TextUtils.isEmpty(quality180)){
			uri = quality180;
			addMediaResource(video, "180p", uri);
		}

		String quality240 = mediaQualities.optString("quality_240p");
		if(!TextUtils.isEmpty(quality240)){
			uri = quality240;
			addMediaResource(video, "240p", uri);
		}

		String quality = mediaQualities.optString("quality_480p");
		if(!TextUtils.isEmpty(quality)){
			uri = quality;
			addMediaResource(video, "480p", uri);
		}

		quality = mediaQualities.optString("quality_720p");
		if(!TextUtils.isEmpty(quality)){
			uri = quality;
			addMediaResource(video, "720p", uri);
		}

		if(TextUtils.isEmpty(quality180) && TextUtils.isEmpty(quality240)){
			uri = mediaQualities.optString("video_url");
			addMediaResource(video, "videoUrl", uri);
		}
		video.thumbnailUrl = thumbnailUrl;
		video.watchLink = watchLink;
		return video;
	}

	/**
	 * The extension is taken from the URL and defaults to "mp4". The MIME type is looked up in
	 * MimeExtMap first and in the platform MimeTypeMap only when that returns empty. Every
	 * resource is marked small quality.
	 */
	private void addMediaResource(Video video,String quality,String url){

		MediaResource resource = new MediaResource(video);

		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		if(TextUtils.isEmpty(ext)) ext = "mp4";

		resource.url = url;
		resource.name = quality;
		resource.ext = ext;
		resource.quality = VideoQuality.small;
		String mimeType = MimeExtMap.getMimeType(resource.ext);
		if(TextUtils.isEmpty(mimeType)) {
			resource.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(resource.ext));
		} else {
			resource.setMimeType(mimeType);
		}
		video.addResource(resource);

	}

	@JavascriptInterface
	public void probeVideo(String watchLink, String thumbnailUrl, String mediaQualities, boolean reqDownload) {
		Logger.info("MofoSexJsBridger", "url %s,probeVideo data: %s", watchLink, mediaQualities);
		
		if(Logger.isDebug()) {
			saveJson(VideoSource.mofosex, mediaQualities);
		}
		
		try {
			Video video = parseVideo(watchLink, thumbnailUrl, mediaQualities);
			// A null Video from an empty payload is passed on as it is, together with the caller's
			// reqDownload flag.
			notifyResult(watchLink, video, reqDownload);
		} catch (Exception e) {
			Logger.logException(e);
			notifyResult(watchLink, null, false);
		}
	}

}
