/*
 * Turns JSON sent from a script in a redtube page into a Video that has one MediaResource for each
 * quality link found. Page script calls probeVideo, which is the entry point. parseVideo reads the
 * player variables stored under a key built from the video id. addQualityResource builds each
 * resource, and applyQualityHint maps its label to a VideoQuality. The finished Video, or a
 * failure with a null video, goes back through the JsBridge notify methods.
 */
package com.vd.vshining.video.redtube;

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

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RedtubeHandler extends JsBridge {

    private static final Pattern QUALITY_PATTERN = Pattern.compile(".*\\.(\\d+)\\.mp4");

    public RedtubeHandler() {
        super("redtube_handler");
    }

    /**
     * Throws JSONException if json is malformed or has no "playerDiv_" + id object. If
     * "playervars" is absent, optJSONObject returns null and the next line throws
     * NullPointerException, which probeVideo also catches.
     */
    private Video parseVideo(String videoPageUrl, String id, String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        JSONObject playerDiv = jsonObj.getJSONObject("playerDiv_" + id);
        JSONObject playerVars = playerDiv.optJSONObject("playervars");

        String thumbnail = playerVars.optString("image_url");
        String title = playerVars.optString("video_title");

        Video video = new Video(VideoSource.redtube);
        video.thumbnailUrl = thumbnail;
        video.title = title;
        video.vid = id;
        video.watchLink = videoPageUrl;
        // The page URL is used as both the watch link and the resource info URL.
        video.resInfoUrl = videoPageUrl;

        // Resources are added from lowest to highest quality. A missing key makes optString return
        // an empty string, and addQualityResource skips it, so a page with only 480p and 720p
        // gives two resources.
        addQualityResource(video, playerVars.optString("quality_240p"), "240p");
        addQualityResource(video, playerVars.optString("quality_480p"), "480p");
        addQualityResource(video, playerVars.optString("quality_720p"), "720p");
        addQualityResource(video, playerVars.optString("quality_1080p"), "1080p");

        return video;
    }

    /**
     * The extension is taken from the stream URL and the MIME type is looked up from it.
     * MimeTypeMap returns null for an extension it does not know, so the MIME type can be null,
     * and with no extension it is never set.
     */
    private void addQualityResource(Video video, String url, String title) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MediaResource item = new MediaResource(video);
        String extend = FileNameUtils.getExtension(url);
        item.ext = extend;
        if (!TextUtils.isEmpty(extend)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(extend);
            item.setMimeType(mimeType);
        }
        item.url = url;
        applyQualityHint(title, item);
        item.name = title;
        video.addResource(item);
    }

    /**
     * Checks the label by substring, highest number first. For example, "1080p" gives hd1080 and
     * "240p" gives small. "480p" contains none of 1080, 720, 360 or 240, so it gets auto.
     */
    private void applyQualityHint(String title, MediaResource item) {
        VideoQuality quality;
        if (title.contains("1080")) {
            quality = VideoQuality.hd1080;
        } else if (title.contains("720")) {
            quality = VideoQuality.hd720;
        } else if (title.contains("360")) {
            quality = VideoQuality.medium;
        } else if (title.contains("240")) {
            quality = VideoQuality.small;
        } else {
            quality = VideoQuality.auto;
        }
        item.setQuality(quality);
    }

    @JavascriptInterface
    public void probeVideo(String url, String id, String json) {
        Logger.info("RedtubeJsBridger", "probeVideo json: " + json);
        try {
            Video video = parseVideo(url, id, json);
            notifyResult(url, video, false);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResultWithFlags(url, null, false, true);
        }
    }

}
