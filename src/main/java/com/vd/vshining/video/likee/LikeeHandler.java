/*
 * Converts JSON from the page script into a Video and reports it with notifyResult. parseVideo
 * fills the title, id and thumbnail, and adds one resource when a video URL is present.
 * applyQuality maps the reported width to a quality and a label. A parse failure is logged and
 * reported as a null result with the open flag set to false.
 */
package com.vd.vshining.video.likee;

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

import org.json.JSONException;
import org.json.JSONObject;

public class LikeeHandler extends JsBridge {

    public LikeeHandler() {
        super("likee_handler");
    }

    /**
     * Thresholds are checked from high to low, so the first match wins. A width of 720 gives hd720
     * and 720p, a width of 400 gives small and 360p, and anything under 320, including the default
     * 0, gives auto with an empty name.
     */
    private void applyQuality(int width, MediaResource res) {
        VideoQuality quality;
        String name = "";
        if (width >= 1080) {
            quality = VideoQuality.hd1080;
            name = "1080p";
        } else if (width >= 720) {
            quality = VideoQuality.hd720;
            name = "720p";
        } else if (width >= 480) {
            quality = VideoQuality.medium;
            name = "480p";
        } else if (width >= 360) {
            quality = VideoQuality.small;
            name = "360p";
        } else if (width >= 320) {
            quality = VideoQuality.small;
            name = "320p";
        } else {
            quality = VideoQuality.auto;
        }
        res.setQuality(quality);
        res.name = name;
    }

    private Video parseVideo(String url, String data) throws JSONException {
        Video video = new Video(VideoSource.likee);
        JSONObject json = new JSONObject(data);
        video.title = json.optString("msg_text");
        // Falls back to the nick name when the message text is absent or empty.
        if (TextUtils.isEmpty(video.title)) {
            video.title = json.optString("nick_name");
        }
        video.vid = json.optString("post_id");
        video.watchLink = url;
        video.resInfoUrl = url;
        video.thumbnailUrl = json.optString("image2");

        String videoUrl = json.optString("video_url");
        int videoWidth = json.optInt("video_width", 0);
        // Without a video URL the Video is still returned, but it carries no resource.
        if (!TextUtils.isEmpty(videoUrl)) {
            MediaResource resource = new MediaResource(video);
            resource.url = videoUrl;
            // The MIME type is looked up from the extension that is parsed out of the video URL.
            String ext = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
            resource.ext = ext;
            String mime = MimeExtMap.getMimeType(ext);
            resource.setMimeType(mime);

            applyQuality(videoWidth, resource);
            video.addResource(resource);
        }

        return video;
    }

    @JavascriptInterface
    public void probeVideo(String chanelUrl ,String json ,boolean allowOpen ) {
        Logger.info("LikeeJsBridger", "probeVideo json: " + json);
        try {
            Video video = parseVideo(chanelUrl, json);
            notifyResult(chanelUrl, video, allowOpen);
        } catch (Exception e) {
			Logger.exception(e);
            notifyResultWithFlags(chanelUrl, null, false, true);
        }
    }
}
