/*
 * Converts the JSON the odnok page script posts into a Video and reports it. The script's id
 * selects the parser: 2 for a single item and 1 for a list-page item. Any other id yields a null
 * video that still goes through notifyResult. Exceptions from either parser are reported instead
 * through notifyResultWithFlags with a null video and flags (false, true).
 */
package com.vd.vshining.video.odnok;

import android.util.Log;
import android.webkit.JavascriptInterface;

import app.media.MimeExtMap;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.FileNameUtils;
import com.vd.vshining.video.asset.JsBridge;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc odnok JS转换
 */
public class OdnokJsBridge extends JsBridge {

    public OdnokJsBridge() {
        // Passes the handler name "odnok_handler" to the base bridge.
        super("odnok_handler");
    }

    private Video selectParser(String watchLink, String json, int id) throws JSONException {
        if (id == 2) {
            return parseSingleVideo(watchLink, json);
        }
        if (id == 1) {
            return parseMultiVideo(watchLink, json);
        }
        // An unknown id produces null, not an exception, so it takes the normal notifyResult path.
        return null;
    }

    /**
     * 单个视频解析
     */
    private Video parseSingleVideo(String watchLink, String json) throws JSONException {
        // The payload supplies the url, type and title. No thumbnail or id is set on this path.
        JSONObject object = new JSONObject(json);
        String url = object.optString("url");
        String type = object.optString("type");

        Video video = new Video(VideoSource.odnok);
        video.title = object.optString("title");
        video.watchLink = watchLink;
        video.resInfoUrl = watchLink;

        MediaResource mediaResource = new MediaResource(video);
        mediaResource.setMimeType(type);
        mediaResource.ext = MimeExtMap.getExtension(type);
        // Resources from the single-item path are marked as audio-only.
        mediaResource.avType = MediaResource.AV_TYPE_ONLY_AUDIO;
        mediaResource.url = url;
        mediaResource.quality = VideoQuality.auto;
        video.addResource(mediaResource);
        video.preferred = mediaResource;
        return video;
    }

    /**
     * 多个视频解析
     */
    private Video parseMultiVideo(String watchLink, String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        String url = object.optString("url");
        // "message" holds a JSON document encoded as a string and is parsed a second time. If it
        // is missing, optString gives "", new JSONObject("") throws JSONException, and probeVideo
        // reports failure.
        JSONObject msgObject = new JSONObject(object.optString("message"));

        Video video = new Video(VideoSource.odnok);
        video.thumbnailUrl = object.optString("img");
        video.title = msgObject.optString("videoName");
        // Unlike the opt calls, getString throws when "movieId" is missing, which fails the whole
        // probe.
        video.vid = msgObject.getString("movieId");
        video.watchLink = watchLink;
        video.resInfoUrl = watchLink;

        MediaResource mediaResource = new MediaResource(video);
        // This order is the reverse of the single path: the extension comes from the URL and the
        // MIME type is looked up from that extension.
        mediaResource.ext = FileNameUtils.getExtension(url);
        mediaResource.setMimeType(MimeExtMap.getMimeType(mediaResource.ext));
        mediaResource.url = url;
        mediaResource.quality = VideoQuality.auto;
        video.addResource(mediaResource);
        video.preferred = mediaResource;
        return video;
    }

    @JavascriptInterface
    public void probeVideo(String watchLink, String json, int id) {
        Log.i("OdnokJsBridger", "probeVideo: " + watchLink);
        try {
            Video video = selectParser(watchLink, json, id);
            // isLast is always false here.
            notifyResult(watchLink, video, false);
        } catch (Exception e) {
            Logger.printException(e);
            notifyResultWithFlags(watchLink, null, false, true);
        }
    }

}
