/*
 * Receives the JSON that the page script posts through the bridge named in the constructor, turns
 * it into a Video holding one auto-quality MediaResource, and reports it with notifyResult.
 * probeVideo is the entry point called from JavaScript, parseVideo builds the Video, and cleanUrl
 * normalises its id. Any exception during parsing is logged and reported as a null result through
 * notifyResultWithFlags.
 */
package com.vd.vshining.video.imdb;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.media.MimeExtMap;
import com.vd.base.utils.StringUtils;
import com.vd.vshining.video.FileNameUtils;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ImdbHandler extends JsBridge {

    public ImdbHandler() {
        super("imdb_handler");
    }

    private Video parseVideo(String url, String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        String imgUrl = json.optString("img");
        // Drops the first five and last two characters of the img value; an img string shorter
        // than seven characters throws here, and probeVideo catches the exception.
        String thumbnailUrl = imgUrl.substring(5, imgUrl.length() - 2);
        String title = json.optString("title");
        String downloadUrl = json.optString("url");

        Video video = new Video(VideoSource.imdb);
        video.thumbnailUrl = thumbnailUrl;
        video.title = title;
        // The id is the download URL with any query string cut off, so a/b.mp4?x=1 gives a/b.mp4,
        // which is then passed through cleanUrl.
        video.vid = cleanUrl(downloadUrl.contains("?") ? downloadUrl.substring(0, downloadUrl.indexOf("?")) : downloadUrl);
        video.watchLink = url;
        video.resInfoUrl = url;

        MediaResource resource = new MediaResource(video);
        String ext = FileNameUtils.getExtension(downloadUrl);
        resource.ext = ext;
        String mime = MimeExtMap.getMimeType(ext);
        resource.setMimeType(mime);
        resource.url = downloadUrl;
        resource.quality = VideoQuality.auto;
        video.addResource(resource);
        video.preferred = resource;
        return video;
    }

    /**
     * Falls back to the raw input when StringUtils.clean yields null or an empty string, so
     * cleaning never empties a non-empty URL.
     */
    private String cleanUrl(String url) {
        String cleanedUrl = StringUtils.clean(url);
        if (!TextUtils.isEmpty(cleanedUrl)) {
            return cleanedUrl;
        } else {
            return url;
        }
    }

    @JavascriptInterface
    public void probeVideo(String url, String data) {
        Logger.info("ImdbJsBridger", "probeVideo json: " + data);
        // goOn is false on both the success path and the failure path.
        boolean goOn = false;
        try {
            Video video = parseVideo(url, data);
            notifyResult(url, video, goOn);
        } catch (Exception e) {
            Logger.exception(e);
            notifyResultWithFlags(url, null, goOn, true);
        }
    }
}
