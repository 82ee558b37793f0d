/*
 * Static helpers for a WebView's back/forward history and a background check for URLs that point
 * straight at a media file. probeDirectUrl maps the URL to a mime type and extension; when both
 * are known it builds a one-resource Video, otherwise it passes null. getPreviousUrl and
 * isSamePage work on a copy of the history list; isSamePage compares the current entry with a URL,
 * ignoring the scheme and one trailing slash.
 */
package com.vd.vshining.search;

import android.text.TextUtils;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;

import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;

import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.content.MediaUrlTool;
import tv.danmaku.ijk.media.player.utils.MimeTypeUtil;

import app.media.MimeExtMap;
import app.util2.TaskExecutor;

public class WebHistoryUtil {


    public interface VideoResultCallback {
        void onVideoResolved(Video video);
    }



    /**
     * Returns null when the history is empty or the current entry is the first one. For example,
     * at index 0 the result is null, and at index 2 it is the URL at index 1.
     */
    public static String getPreviousUrl(WebView webView)
    {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        if (webBackForwardList == null || webBackForwardList.getSize() == 0)
        {
            return null;
        }

        int currentIndex = webBackForwardList.getCurrentIndex();
        if (currentIndex < 1)
        {
            return null;
        }

        WebHistoryItem historyItem = webBackForwardList.getItemAtIndex(currentIndex - 1);
        if (historyItem == null)
        {
            return null;
        }

        return historyItem.getUrl();
    }

    /**
     * The ref is held only weakly, so a pending check does not keep it alive. When MimeTypeUtil
     * yields a mime type that MimeExtMap maps to an extension, the URL itself becomes the video's
     * single auto-quality resource and its preferred one.
     */
    public static <R> void probeDirectUrl(final R ref, final String url, final VideoResultCallback callback) {
        TaskExecutor.postToHandler( new TaskExecutor.ValueRunnable<WeakReference<R>>(new WeakReference<>(ref)) {

            @Override
            public void run() {
                String mimeType = MimeTypeUtil.getMimeType(url);
                boolean unknownMime = TextUtils.isEmpty(mimeType);
                String ext = unknownMime? null:MimeExtMap.getExtension(mimeType);

                Video video = null;
                if (!TextUtils.isEmpty(ext)) {
                    // 已经知道了它，没必要在这里进行检测
                    video = new Video(VideoSource.unknown);
                    video.title = MediaUrlTool.getNameOfUrl(url);
                    video.watchLink = url;
                    video.resInfoUrl = url;

                    // 加入解析好的地址
                    video.vid = video.title;

                    MediaResource resource = new MediaResource(video);
                    resource.setQuality(VideoQuality.auto);
                    resource.setMimeType(mimeType);
                    resource.url = url;
                    video.addResource(resource);
                    video.preferred = resource;
                }

                // Checked after the work is done: if the ref has been collected, the callback is
                // skipped, even when a video was built.
                if (value == null || value.get() == null) {
                    // 已经销毁了
                    return;
                }

                // 产生一个视频，它是可播放的实际对象
                // 通知用户回调
                if (callback != null) {
                    callback.onVideoResolved(video);
                }
            }
        });
    }



    public static boolean isSamePage(String url, WebView webView)
    {
        String urlWithoutProtocol = url;
        if (url.contains("http://") || url.contains("https://"))
        {
            int begin = url.indexOf("://");
            urlWithoutProtocol = url.substring(begin + 3);
        }

        String urlWithSlashTail = urlWithoutProtocol + '/';

        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        if (webBackForwardList == null || webBackForwardList.getSize() == 0)
        {
            return false;
        }

        WebHistoryItem historyItem = webBackForwardList.getCurrentItem();
        if (historyItem == null)
        {
            return false;
        }

        String compareUrl = historyItem.getUrl();

        // 再次判断前一个地址
        String preUrl = WebHistoryUtil.getPreviousUrl(webView);
        // A blank previous entry counts as the same page without comparing URLs.
        if ("about:blank".equals(preUrl))
        {
            return true;
        }

        if (url.contains("http://") || url.contains("https://"))
        {
            int index = compareUrl.indexOf("://");
            compareUrl = compareUrl.substring(index + 3);
        }

        if (compareUrl.equals(urlWithoutProtocol))
        {
            return true;
        }
        if (compareUrl.equals(urlWithSlashTail))
        {
            return true;
        }

        return false;
    }
}
