/*
 * Turns the JSON that the injected VK page script posts back into a Video. probeVideo is called
 * from the page and hands the JSON to parseVideo, which builds one MediaResource per entry of
 * video_json. Each resource takes its quality from its url through QUALITY_PATTERN and
 * setQualityFromLabel. The finished Video, or null on any parse failure, goes to
 * notifyResultWithFlags.
 */
package com.vd.vshining.video.vk;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Logger;

public class VkJsBridge extends JsBridge {

    // Captures the quality label from urls like "...name.720.mp4"
    private static final Pattern QUALITY_PATTERN = Pattern.compile(".*\\.(\\d+)\\.mp4");

    public VkJsBridge() {
        super("vk_handler");
    }

    /**
     * Labels are checked from highest to lowest by substring, so 1080 wins over anything else a
     * label contains; a label such as 480 matches none and falls back to auto.
     */
    private void setQualityFromLabel(String label, MediaResource mediaResource) {
        VideoQuality videoQuality;
        if (label.contains("1080")) {
            videoQuality = VideoQuality.hd1080;
        } else if (label.contains("720")) {
            videoQuality = VideoQuality.hd720;
        } else if (label.contains("360")) {
            videoQuality = VideoQuality.medium;
        } else if (label.contains("240")) {
            videoQuality = VideoQuality.small;
        } else {
            videoQuality = VideoQuality.auto;
        }
        mediaResource.setQuality(videoQuality);
    }

    private Video parseVideo(String url, String json) throws JSONException {
        Video video = new Video(VideoSource.vk);
        JSONObject root = new JSONObject(json);
        String thumb = root.optString("thumbnail");
        String title = root.optString("title");
        String vid = root.optString("vid");
        // optJSONArray returns null when video_json is missing, so videos.length() throws and the
        // catch in probeVideo reports a null video.
        JSONArray videos = root.optJSONArray("video_json");
        MediaResource preferred = null;
        for (int i = 0; i < videos.length(); ++i) {
            MediaResource resource = new MediaResource(video);
            // A non-object entry makes this cast throw, which also ends the whole parse.
            JSONObject jobj = (JSONObject) videos.get(i);
            String vurl = jobj.optString("url");
            String ext = MimeTypeMap.getFileExtensionFromUrl(vurl);
            resource.ext = ext;
            if (!TextUtils.isEmpty(ext)) {
                resource.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
                if (ext.startsWith("m3u8")) {
                    resource.avType = MediaResource.AV_TYPE_ONLY_AUDIO;
                }
            }
            resource.url = vurl;
            // Urls without the numeric .mp4 suffix keep no name and their default quality.
            Matcher m = QUALITY_PATTERN.matcher(resource.url);
            if (m.find()) {
                String qlabel = m.group(1);
                resource.name = qlabel + "p";
                setQualityFromLabel(qlabel, resource);
            }
            video.addResource(resource);
            // Each entry overwrites preferred, so the last entry in array order becomes the
            // preferred resource; an empty array leaves it null.
            preferred = resource;
        }
        video.vid = vid;
        video.thumbnailUrl = thumb;
        video.title = title;
        video.watchLink = url;
        video.resInfoUrl = url;
        video.preferred = preferred;
        return video;
    }

    @JavascriptInterface
    public void probeVideo(String url, String json, boolean multi) {
        Logger.info("VkJsBridger", "probeVideo json: " + json);
        try {
            Video video = parseVideo(url, json);
            notifyResultWithFlags(url, video, multi, true);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResultWithFlags(url, null, false, true);
        }
    }
}
