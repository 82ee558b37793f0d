/*
 * Pulls Xvideos stream urls out of a fetched page's HTML. parseContent locates the last script
 * inside the video-player-bg element. findVideoUrl cuts each url out of its setter call, and
 * addMediaResource appends a Low or High resource to the Video passed in. A page without that
 * element, script or script text fails with IOException.
 */
package com.vd.vshining.video.xvideos;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;

import java.io.IOException;

import okhttp3.MediaType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class XvideosStreamUriGetter extends AbstractStreamUriGetter {

    public XvideosStreamUriGetter(Context context) {
        super(context);
    }

    /**
     * Returns the text between mark and the next "');", or an empty string when either is missing;
     * for setVideoUrlLow('abc'); and mark setVideoUrlLow(' it returns abc.
     */
    private String findVideoUrl(String jsHtml, String mark) {
        int start = jsHtml.indexOf(mark);
        if (start < 0) {
            return "";
        }
        int end = jsHtml.indexOf("');", start + mark.length());
        if (end < 0) {
            return "";
        }
        String ret = jsHtml.substring(start + mark.length(), end);
        if (TextUtils.isEmpty(ret)) {
            return "";
        }
        return ret;
    }

    private void addMediaResource(String url, Video video, String name) {
        // An empty url from findVideoUrl adds nothing, so a missing setter only drops that
        // quality.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        MediaResource mr = new MediaResource(video);
        mr.quality = VideoQuality.auto;
        mr.url = url;
        mr.name = name;
        if (TextUtils.isEmpty(mr.ext) && !TextUtils.isEmpty(url)) {
            mr.ext = MimeTypeMap.getFileExtensionFromUrl(url);
        }
        mr.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(mr.ext));
        video.addResource(mr);
    }

    @Override
    protected void parseContent(String html, MediaType mediaType, Video video) throws IOException {
        // The domain authority is the base for resolving relative links in the parsed document.
        Document doc = Jsoup.parse(html, VideoSource.xvideos.getDomainAuthority());
        Element scriptVideoView = doc.getElementById("video-player-bg");
        if (scriptVideoView == null) {
            throw new IOException("not found any video tags");
        }
        Elements scripts = scriptVideoView.getElementsByTag("script");
        if (scripts == null || scripts.size() == 0) {
            throw new IOException("not found any video_view class node");
        }
        // Only the last script under the player element is searched.
        String javaScriptHtml = scripts.last().html();
        if (TextUtils.isEmpty(javaScriptHtml)) {
            throw new IOException("not found any video url");
        }
        if (javaScriptHtml.contains("setVideoUrlLow")) {
            String lowUrl = findVideoUrl(javaScriptHtml, "setVideoUrlLow('");
            addMediaResource(lowUrl, video, "Low");
        }
        // Low is added before High, so resources keep that order.
        if (javaScriptHtml.contains("setVideoUrlHigh")) {
            String highUrl = findVideoUrl(javaScriptHtml, "setVideoUrlHigh('");
            addMediaResource(highUrl, video, "High");
        }
    }
}
