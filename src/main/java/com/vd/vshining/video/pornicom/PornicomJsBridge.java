/*
 * Receives a single-video JSON payload from injected page script through the pi_handler bridge and
 * builds a Video with exactly one MediaResource. probeVideo logs the JSON, saves it in debug
 * builds, parses it and reports the Video through notifyResult, or null after any exception.
 * parseVideoInfo needs both a mime and a url field. Duration comes from numeric seconds or a
 * T-prefixed duration text, and size and bitrate are optional. qualityForHeight is package-visible
 * so the stream getter shares the same height buckets.
 */
package com.vd.vshining.video.pornicom;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import app.util.Logger;
import app.media.MimeExtMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PornicomJsBridge extends JsBridge {
    public PornicomJsBridge() {
        super("pi_handler");
    }

    private Video parseVideoInfo(String resInfoUrl, JSONObject json) {
        final String mime = json.optString("mime");
        final String url = json.optString("url");
        // With either field empty there is no playable stream, so null is returned and probeVideo
        // reports a null result.
        if (TextUtils.isEmpty(mime) || TextUtils.isEmpty(url)) {
            return null;
        }

        final String rawTitle = json.optString("title");
        final String title = TextUtils.isEmpty(rawTitle) ? rawTitle : rawTitle.trim();
        final String thumbnail = json.optString("thumbnail");

        final Video video = new Video(VideoSource.pornicom);
        video.title = title;
        video.thumbnailUrl = thumbnail;
        video.publishTime = json.optString("uploadDate");
        video.watchLink = resInfoUrl;
        video.vid = json.optString("vid");

        // Numeric seconds are preferred, parsed as a float and truncated, so 61.9 gives 61.
        String strDuration = json.optString("durationSeconds");
        if (!TextUtils.isEmpty(strDuration)) {
            try {
                video.durationSeconds = (int) Float.parseFloat(strDuration);
                video.duration = DurationFormatter.formatDuration(video.durationSeconds);
            } catch (NumberFormatException ignore) {
            }
        } else {
            strDuration = json.optString("duration");
            // Only text starting with T is parsed, each unit read between the previous unit letter
            // and its own: T1H2M3S gives 3600 + 120 + 3 = 3723 seconds, and T45S gives 45. A value
            // beginning with P fails this check, and a non-numeric part throws outside the try,
            // making probeVideo report null.
            if (!TextUtils.isEmpty(strDuration) && strDuration.startsWith("T")) {
                // parse ISO8601 duration format
                int start = 1;
                int seconds = 0;

                int end = strDuration.indexOf('H');
                if (end >= 0) {
                    seconds += (Integer.parseInt(strDuration.substring(start, end)) * 60 * 60);
                    start = end + 1;
                }

                end = strDuration.indexOf('M');
                if (end >= 0) {
                    seconds += (Integer.parseInt(strDuration.substring(start, end)) * 60);
                    start = end + 1;
                }

                end = strDuration.indexOf('S');
                if (end >= 0) {
                    seconds += Integer.parseInt(strDuration.substring(start, end));
                }

                try {
                    video.durationSeconds = seconds;
                    video.duration = DurationFormatter.formatDuration(video.durationSeconds);
                } catch (NumberFormatException ignore) {
                }
            }
        }

        final String strWidth = json.optString("width");
        final String strHeight = json.optString("height");

        int width = 0;
        int height = 0;

        // Height is read only when a width is present. If width parses but height does not, width
        // keeps its value and height stays 0, so 640px with no height gives width 640 and quality
        // small.
        if (!TextUtils.isEmpty(strWidth)) {
            try {
                width = Integer.parseInt(strWidth.replace("px", ""));
                height = Integer.parseInt(strHeight.replace("px", ""));
            } catch (NumberFormatException ignore) {
            }
        }

        final MediaResource mr = new MediaResource(video);
        // A width of 0 means no size is known, so the quality is auto rather than a height bucket.
        mr.quality = width > 0 ? qualityForHeight(height) : VideoQuality.auto;
        mr.url = url;
        mr.width = width;
        mr.height = height;

        // The extension comes from the URL, not the mime field, and defaults to mp4; unlike the
        // Pornhub bridge, m3u8 URLs are kept.
        mr.ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (TextUtils.isEmpty(mr.ext)) {
            mr.ext = "mp4";
        }

        String mimeType = MimeExtMap.getMimeType(mr.ext);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mr.ext);
        }
        mr.setMimeType(mimeType);

        String strBitrate = json.optString("bitrate");
        if (!TextUtils.isEmpty(strBitrate)) {
            try {
                mr.bitrate = Integer.parseInt(strBitrate);
            } catch (NumberFormatException ignore) {
            }
        }

        video.addResource(mr);

        return video;
    }

    /**
     * Lower bounds 1080, 720 and 480 map to hd1080, hd720 and medium, and everything lower is
     * small; 720 gives hd720.
     */
    static VideoQuality qualityForHeight(int height) {
        if (height >= 1080) {
            return VideoQuality.hd1080;
        } else if (height >= 720) {
            return VideoQuality.hd720;
        } else if (height >= 480) {
            return VideoQuality.medium;
        }
        return VideoQuality.small;
    }

    private Video parseProbeResult(String resInfoUrl, String strJavascriptModel) throws JSONException {
        if (TextUtils.isEmpty(strJavascriptModel)) {
            return null;
        }

        final JSONObject json = new JSONObject(strJavascriptModel);
        Video video = parseVideoInfo(resInfoUrl, json);
        if (video == null) {
            return null;
        }

        video.resInfoUrl = resInfoUrl;
        return video;
    }

    @JavascriptInterface
    public void probeVideo(String requestId, String json, boolean isMulti) {
        Logger.log("PornicomJsBridger", "probeVideo data: %s", json);

        if (Logger.isDebug()) {
            saveJson(VideoSource.pornicom, json);
        }

        try {
            // The request id doubles as the info URL, and isMulti is forced to false on failure.
            notifyResult(requestId, parseProbeResult(requestId, json), isMulti);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResult(requestId, null, false);
        }
    }
}
