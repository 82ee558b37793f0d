/*
 * Bridges the page script to the app. probeVideo receives the JSON found on the page, parseVideo
 * turns it into a Video holding a single auto-quality resource, and the result is passed on with
 * notifyResultWithFlags. On any exception it reports a null video and forces the allow flag to
 * false.
 */
package com.vd.vshining.video.instagram;

import android.webkit.JavascriptInterface;

import app.media.MimeExtMap;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.content.MediaUrlTool;

public class InstagramHandler extends JsBridge {

    public InstagramHandler() {
        super("is_handler");
    }

    private Video parseVideo(String url, String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        String img = json.optString("img");
        String videoUrl = json.optString("url");
        String type = json.optString("type");

        Video video = new Video(VideoSource.instagram);
        video.thumbnailUrl = img;
        // The name taken from the video URL serves as both title and vid, so two videos with the
        // same file name share an id.
        String title = MediaUrlTool.getNameOfUrl(videoUrl);
        video.title = title;
        video.vid = title;
        video.watchLink = url;
        video.resInfoUrl = url;

        MediaResource resource = new MediaResource(video);
        // The type field is used directly as the MIME type, and the extension is looked up from it
        // rather than parsed from the URL.
        resource.setMimeType(type);
        String ext = MimeExtMap.getExtension(type);
        resource.ext = ext;
        resource.url = videoUrl;
        resource.quality = VideoQuality.auto;
        video.addResource(resource);
        video.preferred = resource;
        return video;
    }

    @JavascriptInterface
    public void probeVideo(String chanelUrl, String json, boolean allow) {
        Logger.info("InstagramJsBridger", "probeVideo json: " + json);
        try {
            Video video = parseVideo(chanelUrl, json);
            notifyResultWithFlags(chanelUrl, video, allow, true);

            System.out.println("test 1234 " + video);
        } catch (Exception e) {
            Logger.exception(e);
            System.out.println("test 123 " + e.toString());
            notifyResultWithFlags(chanelUrl, null, false, true);
        }
    }
}
