/*
 * Receives JSON produced by injected page script through a WebView bridge registered as
 * ph_handler, and turns it into a Video with one MediaResource per playable quality. probeVideo is
 * the JavaScript entry point: it logs the JSON, saves it in debug builds, parses it through
 * parseProbeResult and reports the outcome via notifyResult, or null after any exception.
 * parseProbeResult chooses between two payload layouts by the mode field. Mode 0 goes to
 * parseDefaultQualityVideo, which reads the quality_<n>p keys listed in defaultQuality, and other
 * modes go to parseVideoInfo, which reads a qualities array. Both paths drop m3u8 links and assume
 * mp4 when a URL has no extension.
 */
package com.vd.vshining.video.pornhub;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import java.util.Locale;

import app.util.Logger;
import app.media.MimeExtMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PornhubJsBridge extends JsBridge {
    public PornhubJsBridge() {
        super("ph_handler");
    }

    private Video parseVideoInfo(JSONObject json) {
        final String title = json.optString("title");
        final String thumbnail = json.optString("thumbnail");

        final Video video = new Video(VideoSource.pornhub);
        video.title = title;
        video.thumbnailUrl = thumbnail;
        video.vid = json.optString("vid");

        // A textual duration wins, and durationSeconds is read only when duration is empty. If the
        // text cannot be parsed, the trimmed text is kept and durationSeconds stays unset.
        String duration = json.optString("duration");
        if (!TextUtils.isEmpty(duration)) {
            video.duration = duration.trim();
            try {
                video.durationSeconds = DurationFormatter.parseDurationToSeconds(video.duration);
            } catch (NumberFormatException ignore) {
            }
        } else {
            String strDurationSeconds = json.optString("durationSeconds");
            if (!TextUtils.isEmpty(strDurationSeconds)) {
                try {
                    // Parsed as a double and truncated, so 125.7 becomes 125 seconds, which is
                    // then formatted back into display text.
                    video.durationSeconds = (int) Double.parseDouble(strDurationSeconds);
                    video.duration = DurationFormatter.formatDuration(video.durationSeconds);
                } catch (NumberFormatException ignore) {
                }
            }
        }

        final JSONArray sources = json.optJSONArray("qualities");
        if (sources != null && sources.length() > 0) {
            // Positional fallback for entries whose name holds no number: index 0 is small, 1
            // medium, 2 hd720 and 3 hd1080, and anything past index 3 is auto.
            final VideoQuality[] qualities = new VideoQuality[]{
                    VideoQuality.small,
                    VideoQuality.medium,
                    VideoQuality.hd720,
                    VideoQuality.hd1080
            };

            for (int i = 0; i < sources.length(); i++) {
                JSONObject typeInfo = sources.optJSONObject(i);
                String strUrl = typeInfo.optString("url");
                if (TextUtils.isEmpty(strUrl)) {
                    continue;
                }

                String ext = MimeTypeMap.getFileExtensionFromUrl(strUrl);
                if ("m3u8".equals(ext)) {
                    // 不支持
                    continue;
                }
                if (TextUtils.isEmpty(ext)) {
                    ext = "mp4";
                }

                // The display name is the text field, or the id field when text is empty.
                String name = typeInfo.optString("text");
                if (TextUtils.isEmpty(name)) {
                    name = typeInfo.optString("id");
                }

                final MediaResource mr = new MediaResource(video);
                mr.name = name;
                try {
                    // Removing quality and p leaves a height, so both quality720p and 720p give
                    // 720 and hd720. A name such as HD, or an empty name, fails to parse and takes
                    // the positional fallback.
                    mr.quality = qualityForHeight(Integer.parseInt(
                            name.replace("quality", "").replace("p", "")));
                } catch (Exception e) {
                    if (i < qualities.length) {
                        mr.quality = qualities[i];
                    } else {
                        mr.quality = VideoQuality.auto;
                    }
                }

                mr.url = strUrl;
                mr.ext = ext;

                String mimeType = MimeExtMap.getMimeType(mr.ext);
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mr.ext);
                }
                mr.setMimeType(mimeType);

                video.addResource(mr);
            }
        }

        return video;
    }

    /**
     * Uses the same thresholds as the stream getter: 1080, 720 and 480 are the lower bounds of
     * hd1080, hd720 and medium, and anything lower is small.
     */
    private VideoQuality qualityForHeight(int height) {
        if (height >= 1080) {
            return VideoQuality.hd1080;
        } else if (height >= 720) {
            return VideoQuality.hd720;
        } else if (height >= 480) {
            return VideoQuality.medium;
        }
        return VideoQuality.small;
    }

    /**
     * Empty input returns null without parsing, and malformed JSON throws JSONException to the
     * caller. optInt gives 0 for a missing or non-numeric mode, so such payloads take the
     * default-quality path.
     */
    private Video parseProbeResult(String resInfoUrl, String strJavascriptModel) throws JSONException {
        if (TextUtils.isEmpty(strJavascriptModel)) {
            return null;
        }

        final JSONObject json = new JSONObject(strJavascriptModel);
        Video video;
        if (json.optInt("mode") == 0) {
            video = parseDefaultQualityVideo(json);
        } else {
            video = parseVideoInfo(json);
        }

        if (video == null) {
            return null;
        }

        // probeVideo passes its request id as resInfoUrl, so that string becomes both the watch
        // link and the info URL.
        video.watchLink = resInfoUrl;
        video.resInfoUrl = resInfoUrl;

        return video;
    }

    private Video parseDefaultQualityVideo(JSONObject json) throws JSONException {
        final String title;
        String rawTitle = json.optString("video_title");
        // The title is trimmed only when non-empty; an empty value stays exactly as optString
        // returned it.
        if (!TextUtils.isEmpty(rawTitle)) {
            title = rawTitle.trim();
        } else {
            title = rawTitle;
        }
        final String thumbnail = json.optString("image_url");

        final Video video = new Video(VideoSource.pornhub);
        video.title = title;
        video.thumbnailUrl = thumbnail;

        // video_duration must be a whole number of seconds; a decimal or other text fails
        // Integer.parseInt and leaves both duration fields unset.
        String durationSeconds = json.optString("video_duration");
        if (!TextUtils.isEmpty(durationSeconds)) {
            try {
                video.durationSeconds = Integer.parseInt(durationSeconds);
                video.duration = DurationFormatter.formatDuration(video.durationSeconds);
            } catch (NumberFormatException ignore) {
            }
        }

        JSONArray qualities = json.optJSONArray("defaultQuality");
        if (qualities != null && qualities.length() > 0) {
            for (int i = 0; i < qualities.length(); i++) {
                // getInt throws JSONException for a non-numeric entry, which ends the whole parse
                // instead of skipping that entry, and probeVideo then reports null.
                int quality = qualities.getInt(i);
                // Each listed height names the key that holds its URL, so 480 looks up
                // quality_480p; a height with no URL is skipped.
                String strUrl = json.optString(String.format(Locale.US, "quality_%dp", quality));
                if (TextUtils.isEmpty(strUrl)) {
                    continue;
                }

                String ext = MimeTypeMap.getFileExtensionFromUrl(strUrl);
                if ("m3u8".equals(ext)) {
                    // 不支持
                    continue;
                }
                if (TextUtils.isEmpty(ext)) {
                    ext = "mp4";
                }

                final MediaResource mr = new MediaResource(video);
                mr.name = quality + "p";
                mr.quality = qualityForHeight(quality);

                mr.url = strUrl;
                mr.ext = ext;

                String mimeType = MimeExtMap.getMimeType(mr.ext);
                if (TextUtils.isEmpty(mimeType)) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mr.ext);
                }
                mr.setMimeType(mimeType);

                video.addResource(mr);
            }
        }

        return video;
    }

    @JavascriptInterface
    public void probeVideo(String requestId, String json, boolean isMulti) {
        Logger.log("PhJsBridger", "probeVideo data: %s", json);

        if (Logger.isDebug()) {
            saveJson(VideoSource.pornhub, json);
        }

        try {
            // isMulti is passed through on success but forced to false when parsing throws.
            notifyResult(requestId, parseProbeResult(requestId, json), isMulti);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResult(requestId, null, false);
        }
    }
}
