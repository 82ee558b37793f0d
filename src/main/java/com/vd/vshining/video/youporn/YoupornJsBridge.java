/*
 * Turns video data posted from page script into a Video. probeVideo passes the page uri and JSON
 * text to parseVideo. That method reads title, thumbnail and duration, and creates one
 * MediaResource per entry of the videos array. The Video is reported through notifyResult, or null
 * if parsing threw.
 */
package com.vd.vshining.video.youporn;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import app.media.MimeExtMap;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.utils.MimeTypeUtil;

public class YoupornJsBridge extends JsBridge {

    public YoupornJsBridge() {
        super("youporn_handler");
    }

    /**
     * Matches by substring, highest first, e.g. "720" gives hd720 and "240" gives small. Values
     * such as "360" stay auto.
     */
    private void applyQuality(String quality, MediaResource dest) {
        VideoQuality videoQuality = VideoQuality.auto;
        if (quality.contains("1080")) {
            videoQuality = VideoQuality.hd1080;
        } else if (quality.contains("720")) {
            videoQuality = VideoQuality.hd720;
        } else if (quality.contains("480")) {
            videoQuality = VideoQuality.medium;
        } else if (quality.contains("380") || quality.contains("240")) {
            videoQuality = VideoQuality.small;
        }
        dest.setQuality(videoQuality);
    }

    /**
     * Returns null for empty data and throws JSONException for malformed JSON or a non-object
     * entry in videos. watchLink is used as both watchLink and resInfoUrl.
     */
    private Video parseVideo(String watchLink, String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject json = new JSONObject(data);
        String title = json.optString("title");
        String thumb = json.optString("thumbnail");

        JSONArray videos = json.optJSONArray("videos");
        String duration = json.optString("duration");
        if (!TextUtils.isEmpty(title)) {
            title = title.trim();
        }

        Video video = new Video(VideoSource.youporn);
        video.title = title;
        video.watchLink = watchLink;
        video.resInfoUrl = watchLink;
        video.thumbnailUrl = thumb;
        try {
            // A missing or non-numeric duration, e.g. "" or "12:30", makes parseInt throw, leaving
            // durationSeconds and duration unset.
            video.durationSeconds = Integer.parseInt(duration);
            video.duration = DurationFormatter.formatDuration(video.durationSeconds);
        } catch (NumberFormatException ignore) {
        }

        if (videos != null) {
            int count = videos.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    MediaResource resource = new MediaResource(video);
                    JSONObject obj = videos.getJSONObject(i);
                    String videoUrl = obj.optString("videoUrl");
                    String format = obj.optString("format");
                    String quality = obj.optString("quality");
                    // An explicit format wins: it is mapped to a MIME type and kept as ext, e.g.
                    // mp4. Otherwise the MIME type is guessed from the URL, and ext is derived
                    // only if a type was found.
                    if (!TextUtils.isEmpty(format)) {
                        resource.setMimeType(MimeExtMap.getMimeType(format));
                        resource.ext = format;
                    } else {
                        String mime = MimeTypeUtil.getMimeType(videoUrl);
                        resource.setMimeType(mime);
                        if (!TextUtils.isEmpty(mime)) {
                            resource.ext = MimeExtMap.getExtension(mime);
                        }
                    }

                    resource.url = videoUrl;
                    // Entries without a quality get no name and no quality here, keeping whatever
                    // MediaResource starts with; e.g. "480" becomes 480p with medium.
                    if (!TextUtils.isEmpty(quality)) {
                        resource.name = quality + "p";
                        applyQuality(quality, resource);
                    }
                    video.addResource(resource);
                }
            }
        }

        return video;
    }

    @JavascriptInterface
    public void probeVideo(String uri, String data) {
        Logger.info("YoupornJSBridger", "probeVideo data: %s", data);
        try {
            // uri serves both as the Video's watch link and as the key notifyResult reports
            // against.
            Video video = parseVideo(uri, data);
            notifyResult(uri, video, false);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResult(uri, null, false);
        }
    }
}
