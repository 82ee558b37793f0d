/*
 * Turns a video URL reported by injected page script into a Video for the vine source and reports
 * it through notifyResult. findVideoUrl filters out empty and non-mp4 URLs, buildVideo derives the
 * id and one resource from the URL, and findVideoUrl then adds the page link and thumbnail.
 */
package com.vd.vshining.video.vine;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import app.media.MimeExtMap;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;

import app.util.Logger;

public class VineJsBridge extends JsBridge {

    public VineJsBridge() {
        super("vn_handler");
    }

    /**
     * Build vine video.
     *
     * @param url Video url
     * @return the built {@link Video}
     */
    private Video buildVideo(String url) {

        // The id is the text between the last slash and ".mp4"; for a URL ending in "/abc.mp4" it
        // is "abc", and the uuid prefixes it with the source domain and a dash.
        String vid = url.substring(url.lastIndexOf('/') + 1, url.indexOf(".mp4"));

        String uuid = VideoSource.vine.getDomain() + "-" + vid;
        Video video = new Video(VideoSource.vine);
        video.vid = uuid;
        video.title = uuid;
        video.resInfoUrl = url;
        video.duration = DurationFormatter.formatDuration(6);
        video.durationSeconds = 6;
        MediaResource mr = new MediaResource(video);
        mr.url = video.resInfoUrl;
        mr.key = vid;
        mr.ext = MimeTypeMap.getFileExtensionFromUrl(mr.url);
        String mimeType = MimeExtMap.getMimeType(mr.ext);
        // The app's own extension map is tried first, with the platform MimeTypeMap used when it
        // returns empty.
        mr.setMimeType(TextUtils.isEmpty(mimeType) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(mr
                .ext) : mimeType);
        video.addResource(mr);
        return video;
    }

    @JavascriptInterface
    public void findVideoUrl(String webSite, String url, String thumbUrl, boolean force) {
        Logger.info("VnJSBridger", "vine website = %s, url=%s ,thumbUrl = %s", webSite, url, thumbUrl);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String urlFileType = MimeTypeMap.getFileExtensionFromUrl(url);

        // Only URLs whose extension, as read by MimeTypeMap, is exactly mp4 reach buildVideo.
        if (!TextUtils.equals("mp4", urlFileType)) {
            return;
        }
        Video video = buildVideo(url);
        video.watchLink = webSite;
        video.thumbnailUrl = thumbUrl;
        notifyResult(webSite, video, force);
    }
}
