/*
 * Pulls Mofosex stream URLs out of fetched page HTML and adds them to the given Video.
 * parseContent takes the first script inside the element with id "video-container" and cuts out
 * the text from its first "{" to its first "}". parseQualities then parses that text as JSON and
 * adds 180p and 240p resources, or a video_url resource when both are absent.
 */
package com.vd.vshining.video.mofosex;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import app.media.MimeExtMap;
import app.util.Logger;

import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MofosexStreamUriGetter extends AbstractStreamUriGetter {

	public MofosexStreamUriGetter(Context context) {
		super(context);
	}

	/**
	 * Adds resources to the Video passed in and returns it. An empty json returns null without
	 * changing the Video.
	 */
	private Video parseQualities(Video video, String json) throws JSONException {
		if(TextUtils.isEmpty(json)) return null;

		JSONObject jobj = new JSONObject(json);

		String uri = "";

		String quality180 = jobj.optString("quality_180p");
		if(!TextUtils.isEmpty(quality180)){
			uri = quality180;
			addQualityResource(video, "180p", uri);
		}

		String quality240 = jobj.optString("quality_240p");
		if(!TextUtils.isEmpty(quality240)){
			uri = quality240;
			addQualityResource(video, "240p", uri);
		}

		if(TextUtils.isEmpty(quality180) && TextUtils.isEmpty(quality240)){
			uri = jobj.optString("video_url");
			addQualityResource(video, "videoUrl", uri);
		}
		return video;
	}

	/**
	 * Picks the extension from the URL, defaulting to "mp4". The MIME type comes from MimeExtMap,
	 * falling back to the platform MimeTypeMap when that returns empty. Every resource is marked
	 * small quality.
	 */
	private void addQualityResource(Video video,String quality,String url){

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

	@Override
	protected void parseContent(String html, MediaType mediaType, Video video) {

		Document doc = Jsoup.parse(html, VideoSource.mofosex.getDomainAuthority());
		Element containerEl = doc.getElementById("video-container");
		Element firstEl = containerEl.getElementsByTag("script").first(); // 取到第一个元素
		String jsonHtml = firstEl.html();

		// The cut ends at the first closing brace, so the object must be flat. For example, 'var q
		// = {"quality_240p":"u"};' yields '{"quality_240p":"u"}'.
		int s = TextUtils.indexOf(jsonHtml, "{");
		int e = TextUtils.indexOf(jsonHtml, "}");
		// Without both braces, nothing is added and the Video is left unchanged.
		if(s == -1 || e == -1 || TextUtils.isEmpty(jsonHtml)) {
			return;
		}
		String json = jsonHtml.substring(s, e + 1);
		try {
			parseQualities(video, json);
		} catch (JSONException e1) {
			Logger.logException(e1);
		}
	}
}
