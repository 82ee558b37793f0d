/*
 * Builds a single-resource Video from the JSON the ninegag page script posts and reports it with
 * notifyResultWithFlags. The JSON fields img, title, url and type fill the thumbnail, title, media
 * URL and MIME type. The page URL serves as both the watch link and the resource-info URL. Success
 * and failure use the same flags (false, true), and failure differs only by the null video.
 */
package com.vd.vshining.video.ninegag;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.media.MimeExtMap;

import com.vd.base.utils.StringUtils;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc ninegag JS转换
 */
public class NineGagJsBridge extends JsBridge {

    /**
     * Passes the handler name "ng_handler" to the base bridge.
     */
    public NineGagJsBridge() {
        super("ng_handler");
    }

    /**
     * 创建视频对象
     */
    private Video buildVideo(String watchLink, String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        String image = object.optString("img");
        String title = object.optString("title");
        String url = object.optString("url");
        String type = object.optString("type");
        Video video = new Video(VideoSource.ninegag);
        video.thumbnailUrl = image;
        video.title = title;
        // The id is the media URL run through StringUtils.decode, with the raw URL kept when
        // decoding gives an empty result.
        video.vid = decodeUrl(url);
        video.watchLink = watchLink;
        video.resInfoUrl = watchLink;

        MediaResource mediaResource = new MediaResource(video);
        // The one "type" string drives both the MIME type and, through MimeExtMap, the file
        // extension.
        mediaResource.setMimeType(type);
        mediaResource.ext = MimeExtMap.getExtension(type);
        mediaResource.url = url;
        mediaResource.quality = VideoQuality.auto;
        video.addResource(mediaResource);
        // The only resource is also the preferred one.
        video.preferred = mediaResource;
        return video;
    }

    private String decodeUrl(String url) {
        String decode = StringUtils.decode(url);
        if (!TextUtils.isEmpty(decode)) {
            return decode;
        } else {
            return url;
        }
    }

    @JavascriptInterface
    public void probeVideo(String url, String data) {
        Log.i("NineGagJsBridger", "probeVideo: " + url);
        try {
            Video video = buildVideo(url, data);
            // A malformed payload throws in buildVideo and lands in the catch, which reports the
            // same flags with a null video.
            notifyResultWithFlags(url, video, false, true);
        } catch (Exception e) {
            Logger.printException(e);
            notifyResultWithFlags(url, null, false, true);
        }
    }

}
