/*
 * Receives callbacks from page script through a JsBridge registered as "bilibili_handler" and
 * turns each JSON payload into a Video with a single mp4 MediaResource. download passes the parsed
 * Video to DownloadHelper in the current activity. probeVideo reports the result through
 * notifyResult, and sends a null video with retry false when parsing fails. notFoundAnyVideo
 * reports failure through probeVideoFail. In debug mode, probe payloads are also written to a file
 * on external storage.
 */
package com.vd.vshining.video.bilibili;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.briteria.common.core.ActivityHolder;
import com.briteria.common.core.AppContextHolder;
import com.briteria.wink.util.IoUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BilibiliJsHandler extends JsBridge {

	public BilibiliJsHandler() {
		super("bilibili_handler");
	}
	
	/**
	 * Overwrites "Video Downloader/bilibili_video.html" under the external storage root with the
	 * payload. It returns silently on an empty payload or a missing write permission. A mkdir
	 * failure or an I/O error is logged and swallowed, so callers never see a failure.
	 */
	private void saveJsonToFile(String json) {
		if(TextUtils.isEmpty(json)) return ;
		
		if(ContextCompat.checkSelfPermission(AppContextHolder.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			return;
			
		File rootDir = Environment.getExternalStorageDirectory();
		File targetDir = new File(rootDir, "Video Downloader");
		if(!targetDir.exists()) {
			// mkdir creates only the last directory, which is enough here because the storage root
			// already exists.
			boolean mkdir = targetDir.mkdir();
			if(!mkdir) {
				Logger.error("BiliJsBridger", "DEBUGGER > failed to mkdir");
				return;
			}
		}
		
		File targetFile = new File(targetDir, "bilibili_video.html");
		FileOutputStream os = null;
		try {
			// Passing false truncates the file, so each call replaces the previous dump instead of
			// appending to it.
			os = new FileOutputStream(targetFile, false);
			os.write(json.getBytes("utf-8"));
			Logger.info("BiliJsBridger", "DEBUGGER > write json result to %s", targetFile);
		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			IoUtils.closeQuietly(os);
		}
	}
	
	/**
	 * Reads the keys id, title, thumb and url. Missing keys become empty strings through
	 * optString, so only text that is not a JSON object throws. watchLink is left for the caller
	 * to fill in.
	 */
	private Video parseVideo(String json) throws JSONException {
		JSONObject jobj = new JSONObject(json);
		Video video = new Video(VideoSource.bilibili);
		video.vid = jobj.optString("id");
		video.title = jobj.optString("title");
		video.thumbnailUrl = jobj.optString("thumb");
		
		String url = jobj.optString("url");
		if(!url.startsWith("http")) {
			url = "http:" + url;
		}
		
		MediaResource mediaResource = new MediaResource(video);
		mediaResource.setMimeType("video/mp4");
		mediaResource.url = url;
		// The payload carries no resolution, so the single resource is marked auto quality.
		mediaResource.quality = VideoQuality.auto;
		video.addResource(mediaResource);
		
		return video;
	}

	/**
	 * The download starts only when the current activity is not finishing. Any exception from
	 * parsing or from starting the download is logged and not passed back to the script.
	 */
	@JavascriptInterface
	public void download(String json) {
		Logger.verbose("BiliJsBridger", "download video json: %s", json);

		try {
			Video video = parseVideo(json);
			Activity activity  = ActivityHolder.currentActivity();
			if(!activity.isFinishing()) {
				DownloadHelper.startDownload(activity, video);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	@JavascriptInterface
	public void notFoundAnyVideo(String url) {
		Logger.info("BiliJsBridger", "notFoundAnyVideo url: %s", url);
		this.probeVideoFail(url);
	}

	/**
	 * The page link is copied into the Video when parseVideo left watchLink empty. The caller's
	 * retry flag is passed through only on success.
	 */
	@JavascriptInterface
	public void probeVideo(String watchLink, String data, boolean retry) {
		Logger.info("BiliJsBridger", "probeVideo data: %s", data);
		
		if(Logger.isDebug()) {
			saveJsonToFile(data);
		}
		
		try {
			Video video = parseVideo(data);

			if(video != null && TextUtils.isEmpty(video.watchLink)) {
				video.watchLink = watchLink;
			}

			notifyResult(watchLink, video, retry);
		} catch (Exception e) {
			Logger.logException(e);
			notifyResult(watchLink, null, false);
		}
	}

}
