/*
 * Exposes a JavaScript handler so page script can report a video. probeVideo treats its data
 * argument as a URL, fetchVideo downloads that URL's body, and parseVideoInfo turns the
 * oEmbed-style JSON into a Video. The result goes back through notifyResult against the page uri,
 * or null if anything failed.
 */
package com.vd.vshining.video.dailymotion;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.briteria.wink.util.HttpUtils;
import com.briteria.wink.util.IoUtils;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class DailyMotionJsBridge extends JsBridge {

    public DailyMotionJsBridge() {
        super("dailymotion_handler");
    }

    /**
     * Returns null for any non-200 status or any exception. The body is read in 1 KB chunks until
     * read returns -1. The streams and the connection are released in finally whether or not the
     * request worked.
     */
    private Video fetchVideo(String url) {
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        Video video = null;

        try {
            conn = HttpUtils.openConnection(url);
            conn.setRequestMethod("GET");

            int code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                baos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int read;

                while ((read = is.read(buf)) != -1) {
                    baos.write(buf, 0, read);
                }

                // ByteArrayOutputStream.toString() decodes with the platform default charset.
                String rsp = baos.toString();
                video = parseVideoInfo(rsp);
            } else {
                Logger.error("DailyMotionJSBridger", "FETCH FIREBASE CONFIG FAILED: status code is %d", code);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(baos);

            if (conn != null) {
                conn.disconnect();
            }
        }

        return video;
    }

    /**
     * Returns null only for empty input. Any non-empty input yields a Video, which may have only
     * some fields set if JSON or HTML parsing throws part way.
     */
    protected Video parseVideoInfo(String json) {
        Video video = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                video = new Video(VideoSource.dailymotion);
                try {
                    JSONObject obj = new JSONObject(json);
                    video.title = obj.optString("title");
                    video.thumbnailUrl = obj.optString("thumbnail_url");
                    org.jsoup.nodes.Document document = Jsoup.parse(obj.optString("html"));
                    Elements elements = document.getElementsByTag("iframe");

                    // Elements.attr gives the src of the first iframe that has one, or an empty
                    // string if none does, so resInfoUrl and watchLink can end up empty.
                    String emb = elements.attr("src");
                    video.resInfoUrl = emb;
                    video.watchLink=emb;
                    //get video id
                    String id=emb.substring(emb.lastIndexOf("/")+1);
                    if(!TextUtils.isEmpty(id)){
                        video.vid=id;
                    }
                } catch (Exception e) {
                }
            } catch (Exception ex) {

            }
        }

        return video;
    }

    @JavascriptInterface
    public void probeVideo(String uri, String data) {
        Logger.info("DailyMotionJSBridger", "probeVideo data: %s", data);
        try {
            // data carries the URL to fetch. The network request runs on the thread WebView uses
            // for JavaScript interface calls, not on the UI thread.
            Video video = fetchVideo(data);
            notifyResult(uri, video, false);
        } catch (Exception e) {
            Logger.logException(e);
            notifyResult(uri, null, false);
        }
    }
}
