/*
 * Turns JSON sent by the page script into a Video and reports it with notifyResult. The Video gets
 * one resource for each non-empty entry of the video_json_url array. In debug mode the raw JSON is
 * saved first. parseVideo returns null for empty data, and any exception is logged and reported as
 * a null result with the open flag set to false.
 */
package com.vd.vshining.video.pornhost;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import app.media.MimeExtMap;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PornhostHandler extends JsBridge {
    public PornhostHandler() {
        super("pornhost_handler");
    }

    private Video parseVideo(String url, String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject json = new JSONObject(data);
        String title = json.optString("title");
        // Trimming is skipped for an empty title, which is stored as it is.
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }
        String thumbnailUrl = json.optString("thumbnail");
        JSONArray videoJsonUrlArray = json.optJSONArray("video_json_url");

        Video video = new Video(VideoSource.pornhost);
        video.vid = json.optString("vid");
        video.title = title;
        video.watchLink = url;
        video.resInfoUrl = url;
        video.thumbnailUrl = thumbnailUrl;
        video.duration = json.optString("duration");

        // Each non-empty entry of the array becomes its own resource, and empty entries are
        // skipped.
        for (int i = 0; i < videoJsonUrlArray.length(); i++) {
            String videoUrl = videoJsonUrlArray.getString(i);
            if (TextUtils.isEmpty(videoUrl)) {
                continue;
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
            // A URL without a recognisable extension is treated as mp4.
            ext = TextUtils.isEmpty(ext) ? "mp4" : ext;

            MediaResource res = new MediaResource(video);
            res.ext = ext;
            String mime = MimeExtMap.getMimeType(ext);
            // If the app's own map has no entry for the extension, the platform MimeTypeMap is
            // asked next.
            if (TextUtils.isEmpty(mime)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            res.setMimeType(mime);
            res.url = videoUrl;
            VideoQuality quality;
            // Quality is guessed from substrings of the whole URL, with hd checked before sd. A
            // URL containing both counts as hd720, and a URL containing neither falls to small.
            if (videoUrl.contains("hd")) {
                quality = VideoQuality.hd720;
            } else if (videoUrl.contains("sd")) {
                quality = VideoQuality.medium;
            } else {
                quality = VideoQuality.small;
            }
            res.quality = quality;
            video.addResource(res);
        }

        return video;
    }

    @JavascriptInterface
    public void probeVideo(String chanelUrl ,String json ,boolean allowOpen ) {
        Logger.debug("PornhostJSBridger", "probeVideo data: %s", json);
        // The raw JSON is saved only when Logger reports debug mode.
        if (Logger.isDebug()) {
            saveJson(VideoSource.pornhost, json);
        }

        try {
            Video video = parseVideo(chanelUrl, json);
            notifyResult(chanelUrl, video, allowOpen);
        } catch (Exception e) {
			Logger.exception(e);
            notifyResult(chanelUrl, null, false);
        }
    }
}
