/*
 * Builds a single MediaResource from a fetched video page parsed with Jsoup. The first video
 * element supplies the stream URL and MIME type, and fills the Video's thumbnail and id only where
 * they are still empty. Meta tags inside the first element with class video_view supply the title,
 * again only if it is empty, plus width, height and bitrate. A page missing a video element, its
 * src or type, or any video_view node throws IOException, and no resource is added.
 */
package com.vd.vshining.video.pornicom;

import android.content.Context;
import android.text.TextUtils;

import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PornicomStreamUriGetter extends AbstractStreamUriGetter {
    public PornicomStreamUriGetter(Context context) {
        super(context);
    }

    @Override
    protected void parseContent(String content, MediaType mediaType, Video video) throws IOException {
        // The domain authority is given to Jsoup as the base URI.
        final Element doc = Jsoup.parse(content, VideoSource.pornicom.getDomainAuthority());

        final Elements videoElements = doc.getElementsByTag("video");
        if (videoElements == null || videoElements.isEmpty()) {
            throw new IOException("not found any video tags");
        }

        final Element videoElement = videoElements.first();
        // Values already present on the Video are never overwritten by the page.
        if (TextUtils.isEmpty(video.thumbnailUrl)) {
            video.thumbnailUrl = videoElement.attr("poster");
        }
        if (TextUtils.isEmpty(video.vid)) {
            video.vid = videoElement.id();
        }

        // The MIME type is taken as written in the tag's type attribute.
        final String mime = videoElement.attr("type");
        final String url = videoElement.attr("src");

        if (TextUtils.isEmpty(mime) || TextUtils.isEmpty(url)) {
            throw new IOException("cannot find mime or url");
        }

        final Elements videoViewElements = doc.getElementsByClass("video_view");
        if (videoViewElements == null || videoViewElements.isEmpty()) {
            throw new IOException("not found any video_view class node");
        }

        final Element videoView = videoViewElements.first();
        // Only meta tags under the first video_view node are read. For width, height and bitrate
        // the last parsable value wins, while name fills the title only while it is still empty.
        final ArrayList<Element> metaElements = videoView.getElementsByTag("meta");

        int width = 0;
        int height = 0;
        int bitrate = 0;

        if (metaElements != null) {
            for (Element e : metaElements) {
                final String itemprop = e.attr("itemprop");
                if ("name".equals(itemprop)) {
                    if (TextUtils.isEmpty(video.title)) {
                        video.title = e.attr("content");
                    }
                } else if ("width".equals(itemprop)) {
                    String strWidth = e.attr("content");
                    if (!TextUtils.isEmpty(strWidth)) {
                        // A px suffix is dropped, so 720px becomes 720; unparsable text leaves the
                        // earlier value, which is 0 if none was found.
                        strWidth = strWidth.replace("px", "");
                        try {
                            width = Integer.parseInt(strWidth);
                        } catch (NumberFormatException ignore) {
                        }
                    }
                } else if ("height".equals(itemprop)) {
                    String strHeight = e.attr("content");
                    if (!TextUtils.isEmpty(strHeight)) {
                        strHeight = strHeight.replace("px", "");
                        try {
                            height = Integer.parseInt(strHeight);
                        } catch (NumberFormatException ignore) {
                        }
                    }
                } else if ("bitrate".equals(itemprop)) {
                    final String strBitrate = e.attr("content");
                    if (!TextUtils.isEmpty(strBitrate)) {
                        try {
                            bitrate = Integer.parseInt(strBitrate);
                        } catch (NumberFormatException ignore) {
                        }
                    }
                }
            }
        }

        MediaResource mr = new MediaResource(video);
        // Quality is bucketed by height only when a width was found, so 1280 by 720 gives hd720.
        // Width 0 gives auto, and a known width with height 0 gives small.
        mr.quality = width > 0 ? PornicomJsBridge.qualityForHeight(height) : VideoQuality.auto;
        mr.url = url;
        mr.width = width;
        mr.height = height;
        mr.bitrate = bitrate;
        mr.setMimeType(mime);

        video.addResource(mr);
    }
}
