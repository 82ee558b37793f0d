/*
 * Parses video JSON that injected page script sends back through the JavaScript interface into a
 * Video with at most one MP4 MediaResource, then reports it through the JsBridge base. probeVideo
 * is the entry point, parseVideo extracts the fields, and applyQuality turns the reported width
 * into a quality tier and label. Any exception while parsing is caught and reported as a null
 * result through notifyResultWithFlags.
 */
package com.vd.vshining.video.tiktok;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

/**
 * {@code TikTokJsBridge} for parse video info.
 * <p/>
 * TikTok JsBridge
 */
public class TikTokJsBridge extends JsBridge {

    public TikTokJsBridge() {
        super("tiktok_handler");
    }

    /**
     * Thresholds are tested from highest down and the first match wins; width 750 fails the 1080
     * test and passes 720, giving hd720 and "720p". Widths 360 and 320 both map to small but keep
     * different labels, and widths below 320, including the default 0, get auto and an empty name.
     */
    private void applyQuality(int width, MediaResource mr) {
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
        mr.setQuality(quality);
        mr.name = name;
    }


    /**
     *
     * @param watchLink watch link
     * @param json json text
     * @return Video
     * @throws JSONException
     */
    private Video parseVideo(String watchLink, String json) throws JSONException {
        Video video = new Video(VideoSource.tiktok);
        JSONObject jsonObject = new JSONObject(json);
        JSONObject videoData = jsonObject.optJSONObject("/i18n/share/video/:id");
        JSONObject videoInfo = videoData.getJSONObject("videoData").optJSONObject("itemInfos");
        video.title = videoInfo.optString("text");
        // Falls back to the shareMeta title when the item text is missing or empty.
        if (TextUtils.isEmpty(video.title)) {
            JSONObject shareMeta = videoData.optJSONObject("shareMeta");
            if (shareMeta != null) {
                video.title = shareMeta.optString("title");
            }
        }
        video.vid = videoInfo.optString("id");
        video.watchLink = watchLink;
        video.resInfoUrl = watchLink;
        JSONArray covers = videoInfo.optJSONArray("covers");
        if (covers != null && covers.length() > 0) {
            video.thumbnailUrl = covers.getString(0);
        }
        JSONObject videoJson = videoInfo.optJSONObject("video");
        JSONArray urlArray = videoJson.optJSONArray("urls");
        JSONObject videoMeta = videoJson.optJSONObject("videoMeta");
        // Missing metadata values default to 0, so an absent width yields auto quality; the ratio
        // field is stored as the bitrate.
        int width = videoMeta.optInt("width", 0);
        int ratio = videoMeta.optInt("ratio", 0);
        int duration = videoMeta.optInt("duration", 0);

        // Only the first URL becomes a resource; with none, the Video is returned without any
        // resources.
        if (urlArray != null && urlArray.length() > 0) {
            MediaResource mr = new MediaResource(video);
            mr.url = urlArray.getString(0);
            mr.bitrate = ratio;
            mr.setMimeType("video/mp4");
            mr.ext = "mp4";
            mr.setDurationSeconds(duration);
            applyQuality(width, mr);
            video.addResource(mr);
        }
        return video;
    }


    @JavascriptInterface
    public void probeVideo(String url, String json, boolean force) {
        Logger.info("TikTokJsBridger", "probeVideo json: " + json);
        try {
            Video video = parseVideo(url, json);
            notifyResult(url, video, force);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResultWithFlags(url, null, false, true);
        }
    }
}
