/*
 * Receives JSON about a vimeo video from page script and turns it into a Video that holds only the
 * id, the title and a JSON info URL. It has two entry points. probeVideo reports the parsed Video
 * to the probing flow, and download starts a download from the activity currently in front. Stream
 * details are fetched later from resInfoUrl.
 */
package com.vd.vshining.video.vimeo;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.util.Logger;

import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.briteria.common.core.ActivityHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class VimeoHandler extends JsBridge {

    public VimeoHandler() {
        super("vimeo_handler");
    }

    /**
     * Returns null for empty input, not a Video. The title is trimmed only when it is non-empty.
     * "video_json_url" becomes resInfoUrl, the address that VimeoStreamUriGetter.fetchVideoStreams
     * later opens.
     */
    private Video parseVideo(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        JSONObject jsonObj = new JSONObject(json);
        final String title = jsonObj.optString("title");
        final String trimmedTitle = !TextUtils.isEmpty(title) ? title.trim() : title;
        final String videoLink = jsonObj.optString("video_json_url");

        Video video = new Video(VideoSource.vimeo);
        video.vid = jsonObj.optString("vid");
        video.title = trimmedTitle;
        video.resInfoUrl = videoLink;
        return video;
    }

    @JavascriptInterface
    public void download(String videoJson) {
        Logger.debug("VimeoJSBridger", "videoJson:%s", videoJson);

        try {
            Video video = parseVideo(videoJson);
            Activity activity = ActivityHolder.currentActivity();
            // The download starts only if the current activity is not finishing. Any exception
            // here, including from parsing, is logged and not reported anywhere else.
            if (!activity.isFinishing()) {
                DownloadHelper.startDownload(activity, video);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @JavascriptInterface
    public void probeVideo(String url, String data, boolean singleVideo) {
        Logger.verbose("VimeoJSBridger", "probeVideo data: %s", data);
        if (Logger.isDebugEnabled()) {
            saveJson(VideoSource.vimeo, data);
        }
        try {
            Video video = parseVideo(data);
            notifyResult(url, video, singleVideo);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResult(url, null, false);
        }
    }
}
