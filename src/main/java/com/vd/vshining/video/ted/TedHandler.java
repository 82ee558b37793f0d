/*
 * Turns JSON sent from a script in a ted talk page into a Video with video and audio download
 * resources. probeVideo is the entry point called by page script. parseVideo walks the initial
 * data to the first talk and its first player entry, then passes each download link to
 * addTedResource. addTedResource sets the extension, MIME type, audio-only marking and quality
 * label. The result, or a failure with a null video, goes back through the JsBridge notify
 * methods.
 */
package com.vd.vshining.video.ted;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import app.util.Logger;

import com.vd.vshining.video.FileNameUtils;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class TedHandler extends JsBridge {

    public TedHandler() {
        super("ted_handler");
    }

    private Video parseVideo(String videoPageUrl, String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        // Any of these lookups can fail. A missing object or array gives null and then a
        // NullPointerException, and an empty array makes getJSONObject(0) throw JSONException.
        // probeVideo catches both.
        JSONObject initData = jsonObj.optJSONObject("__INITIAL_DATA__");

        JSONObject talk = initData.optJSONArray("talks").getJSONObject(0);
        JSONObject downloads = talk.optJSONObject("downloads");
        JSONObject player_talk = talk.optJSONArray("player_talks").getJSONObject(0);

        Video video = new Video(VideoSource.ted);
        video.vid = player_talk.optString("id");
        video.title = player_talk.optString("title");
        video.thumbnailUrl = player_talk.optString("thumb");
        video.watchLink = videoPageUrl;

        // Three native video links are read, followed by the audio download. A key that is absent
        // is skipped by addTedResource.
        JSONObject native_down = downloads.optJSONObject("nativeDownloads");
        addTedResource(video, native_down.optString("low"));
        addTedResource(video, native_down.optString("medium"));
        addTedResource(video, native_down.optString("high"));
        addTedResource(video, downloads.optString("audioDownload"));

        return video;
    }

    private void addTedResource(Video video, String url) {
        // A JSON null value comes back from optString as the text "null", so that text is skipped
        // just like an empty string.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            return;
        }

        MediaResource item = new MediaResource(video);
        String extend = FileNameUtils.getExtension(url);
        item.ext = extend;

        if (!TextUtils.isEmpty(extend)) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = mime.getMimeTypeFromExtension(extend);
            item.setMimeType(mimeType);
            // An extension starting with "mp3" marks the resource as audio-only, and that makes
            // the quality block below skip it.
            if (extend.startsWith("mp3")) {
                // avType 1 marks an audio-only resource
                item.avType = MediaResource.AV_TYPE_ONLY_AUDIO;
            }
        }

        item.url = url;
        if (item.avType != MediaResource.AV_TYPE_ONLY_AUDIO) {
            // The label is chosen from the URL text. For example, a URL containing "light" is
            // named 240p with quality auto, and one containing "480p" is named 480p with quality
            // medium. Any other video URL is named 320p with quality small.
            if (url.contains("light")) {
                item.quality = VideoQuality.auto;
                item.name = "240p";
            } else if (url.contains("480p")) {
                item.quality = VideoQuality.medium;
                item.name = "480p";
            } else {
                item.quality = VideoQuality.small;
                item.name = "320p";
            }
        }
        video.addResource(item);
    }

    @JavascriptInterface
    public void probeVideo(String url, String json) {
        Logger.info("TedJsBridger", "probeVideo json: " + json);
        try {
            Video video = parseVideo(url, json);
            notifyResult(url, video, false);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResultWithFlags(url, null, false, true);
        }
    }

    @Override
    @JavascriptInterface
    public void probeVideoFail(String videoPageUrl) {
        super.probeVideoFail(videoPageUrl);
    }
}
