/*
 * Extracts stream URLs from a fetched HTML page. parseContent finds the element with id
 * videoWrapper, takes the last script inside it, keeps the text after "flashvars = " and parses
 * that text as JSON. Each quality key holding a URL-like value adds a MediaResource to the given
 * Video, in ascending quality order. Each missing step, and malformed JSON, is reported as an
 * IOException with its own message.
 */
package com.vd.vshining.video.tube;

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

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TubeStreamUriGetter extends AbstractStreamUriGetter {
    /**
     * Parallel arrays: the key at index j maps to the label at index j.
     */
    private static String[] qualityKeys = new String[]{"quality_144p", "quality_240p", "quality_480p", "quality_720p", "quality_1080p"};
    private static String[] qualityNames = new String[]{"144p", "240p", "480p", "720p", "1080p"};

    public TubeStreamUriGetter(Context context) {
        super(context);
    }

    /**
     * Follows the same rules as the bridge's version: the extension comes from the URL when
     * missing, the MIME type comes from the extension, and the numeric quality is the label minus
     * "p" ("480p" gives 480; an unparsable label gives 0).
     */
    private MediaResource createResource(Video result, String streamUrl, String qualityText) {

        MediaResource resource = new MediaResource(result);

        if (TextUtils.isEmpty(resource.ext) && !TextUtils.isEmpty(streamUrl)) {
            resource.ext = MimeTypeMap.getFileExtensionFromUrl(streamUrl);
        }

        resource.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(resource.ext));

        resource.name = qualityText;

        resource.url = streamUrl;
        String realQuality = qualityText.replace("p", "");
        int qualityVal = 0;
        try {
            qualityVal = Integer.valueOf(realQuality);
        } catch (Exception e) {
            Logger.error(e);
        }
        resource.quality = VideoQuality.preferQualityForScreen(qualityVal, 0);
        return resource;
    }

    /**
     * Returns the text after the first "flashvars = ", or "" when the marker is absent. If the
     * marker appears more than once, only the segment between the first and second occurrence is
     * returned.
     */
    private String extractFlashvars(String content) {
        String flashvarsContent = null;
        String[] results = content.split("flashvars = ");
        if (results.length < 2) return "";

        flashvarsContent = results[1];
        return flashvarsContent;
    }

    @Override
    protected void parseContent(String content, MediaType mediaType, Video result) throws IOException {
        Document document = Jsoup.parse(content, VideoSource.xvideos.getDomainAuthority());
        Element videoWrapper = document.getElementById("videoWrapper");
        if (videoWrapper == null) {
            throw new IOException("not found any video tags");
        }
        Elements videoScripts = videoWrapper.getElementsByTag("script");
        if (videoScripts == null || videoScripts.size() == 0) {
            throw new IOException("not found any video_view class node");
        }
        // The flashvars assignment is looked for only in the last script of the wrapper.
        Element flashvarsNode = videoScripts.last();
        String videoScriptStr = flashvarsNode.html();
        if (TextUtils.isEmpty(videoScriptStr)) {
            throw new IOException("not found any video url");
        }
        String flashvarContent = extractFlashvars(videoScriptStr);
        if (TextUtils.isEmpty(flashvarContent)) {
            throw new IOException("not found any video url");
        } else {
            try {
                // Only the constructor can throw here. optString returns "" for an absent key, and
                // the emptiness check then skips that key.
                JSONObject parObj = new JSONObject(flashvarContent);
                for (int j = 0; j < qualityKeys.length; j++) {
                    String playUrl = parObj.optString(qualityKeys[j]);
                    if (!TextUtils.isEmpty(playUrl) && playUrl.contains(".")) {
                        result.addResource(createResource(result, playUrl, qualityNames[j]));
                    }
                }
            } catch (JSONException e) {
                throw new IOException("not found any video json info");
            }
        }
    }
}
