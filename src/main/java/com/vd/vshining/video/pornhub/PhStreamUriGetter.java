/*
 * Pulls direct download links out of a fetched watch page's HTML and attaches them to a Video as
 * MediaResource entries. parseContent is the base-class hook that receives the body and its
 * content type, and it hands both to parseHtml. parseHtml rejects any body not typed text/html,
 * dumps the page in debug builds, then runs parseQualityLinks. That last step scans the raw text
 * for per-height JavaScript variable assignments and turns each usable URL into a resource with a
 * quality bucket, extension and MIME type.
 */
package com.vd.vshining.video.pornhub;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;

import java.io.IOException;
import java.util.Locale;

import app.util.Logger;
import app.media.MimeExtMap;
import okhttp3.MediaType;

public class PhStreamUriGetter extends AbstractStreamUriGetter {
    private final static String TAG = "PhStreamUriGetter";

    public PhStreamUriGetter(Context context) {
        super(context);
    }

    /**
     * Maps a pixel height to a quality bucket by lower bounds: 1080 and up is hd1080, 720–1079 is
     * hd720 and 480–719 is medium. Anything lower, including zero or negative, is small, so 360
     * falls through to small.
     */
    private VideoQuality qualityForHeight(int height) {
        if (height >= 1080) {
            return VideoQuality.hd1080;
        } else if (height >= 720) {
            return VideoQuality.hd720;
        } else if (height >= 480) {
            return VideoQuality.medium;
        }
        return VideoQuality.small;
    }

    private void parseQualityLinks(String html, final Video video) {
        // Heights are tried from highest to lowest, so resources are added in that order; a height
        // whose variable is absent is skipped.
        final int[] heights = {1080, 720, 480, 240};
        for (int height : heights) {
            // Locale.US keeps the digits ASCII on any device locale. The key ends with the opening
            // quote, so the start index lands on the URL itself; for 720 the search text is var
            // player_quality_720p = '.
            final String key = String.format(Locale.US, "var player_quality_%dp = '", height);
            int start = html.indexOf(key);
            if (start < 0) {
                continue;
            }

            start += key.length();

            // The URL runs to the first quote-semicolon after it; without that terminator this
            // height is skipped rather than reading to the end of the page.
            int end = html.indexOf("';", start);
            if (end < 0) {
                continue;
            }

            String url = html.substring(start, end);
            if (TextUtils.isEmpty(url)) {
                continue;
            }

            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            // HLS playlists are skipped, and a URL with no recognisable extension is treated as
            // mp4.
            if ("m3u8".equals(ext)) {
                continue;
            }
            if (TextUtils.isEmpty(ext)) {
                ext = "mp4";
            }

            final MediaResource mr = new MediaResource(video);
            mr.name = height + "p";
            mr.quality = qualityForHeight(height);
            mr.url = url;
            mr.ext = ext;

            // The app's own extension map is tried first and the platform MimeTypeMap only as a
            // fallback, which can still return null.
            String mimeType = MimeExtMap.getMimeType(mr.ext);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mr.ext);
            }
            mr.setMimeType(mimeType);

            video.addResource(mr);
        }
    }

    private void parseHtml(String html, MediaType mediaType, final Video video) throws IOException {
        Logger.d(TAG, "parseHtml");

        String mime = AbstractStreamUriGetter.mediaTypeToMime(mediaType);
        // Only an exact text/html type is accepted; any other type, or one the helper cannot map,
        // throws before the body is scanned.
        if (!"text/html".equals(mime)) {
            throw new IOException("unknown content type " + mediaType);
        }

        if (Logger.isDebug()) {
            debugContent(VideoSource.pornhub, html, "html");
        }

        parseQualityLinks(html, video);
    }

    @Override
    protected void parseContent(String content, MediaType mediaType, Video video) throws IOException {
        parseHtml(content, mediaType, video);
    }
}
