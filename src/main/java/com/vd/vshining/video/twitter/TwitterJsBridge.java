/*
 * Receives the page script's result under the "twitter_handler" interface, builds a Twitter Video
 * from its JSON and passes it to notifyResult. Parse failures are reported through
 * notifyResultWithFlags with a null video.
 */
package com.vd.vshining.video.twitter;

import android.webkit.JavascriptInterface;

import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import app.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterJsBridge extends JsBridge {

    public TwitterJsBridge() {
        super("twitter_handler");
    }

    /**
     * The greedy leading .* makes this capture the digits after the last slash that is followed by
     * a digit. For "/u/status/12345" it yields "12345", but for "/u/status/12345/video/1" it
     * yields "1".
     */
    private final Pattern vidPattern = Pattern.compile(".*/(\\d{1,64}).*");

    private Video parseVideo(String url, String json) throws JSONException {
        Video video = new Video(VideoSource.twitter);

        JSONObject obj = new JSONObject(json);
        String title = obj.optString("title");
        String vid = obj.optString("vid");

        Matcher matcher = vidPattern.matcher(vid);
        if (matcher.find()) {
            video.vid = matcher.group(1);
        }

        video.title = title;
        String domain = "https://twitter.com";
        // watchLink joins the domain to the raw vid string as is, while the API query uses only
        // the matched digits.
        video.watchLink = domain + vid;
        video.resInfoUrl = String.format("https://api.twitter.com/1.1/statuses/show.json?id=%1$s&tweet_mode=extended", video.vid);
        return video;
    }

    @JavascriptInterface
    public void probeVideo(String url, String json, boolean loading) {
        Logger.debug("VkJsBridger", "probeVideo json: " + json);
        try {
            Video video = parseVideo(url, json);
            notifyResult(url, video, loading);
        } catch (Exception e) {
            Logger.error(e);
            notifyResultWithFlags(url, null, false, true);
        }
    }
}
