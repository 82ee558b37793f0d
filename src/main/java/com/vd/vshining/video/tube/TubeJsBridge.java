/*
 * Receives results from the injected page script through the JavaScript interface named
 * "tube_handler". The script calls probeVideo with the page URL and a JSON object, or calls
 * notFoundAnyVideo when it finds nothing. probeVideo turns the JSON into a tube8 Video with one
 * MediaResource per usable quality URL and hands it to notifyResult; on any failure it hands over
 * null instead. When logging is enabled, the raw JSON is also written to external storage.
 */
package com.vd.vshining.video.tube;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;

import android.support.v4.content.ContextCompat;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.briteria.common.core.AppContextHolder;
import com.briteria.wink.util.IoUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TubeJsBridge extends JsBridge {

    public TubeJsBridge() {
        super("tube_handler");
    }

    /**
     * Parallel to qualityNames: the JSON key at index j is labelled by the name at index j,
     * ordered from lowest to highest resolution.
     */
    private static String[] qualityKeys = new String[]{
            "quality_144p", "quality_240p", "quality_480p", "quality_720p", "quality_1080p"
    };

    private static String[] qualityNames = new String[]{
            "144p", "240p", "480p", "720p", "1080p"
    };

    /**
     * Builds the resource for one stream. The extension is taken from the URL only when
     * resource.ext is empty, and the MIME type is looked up from that extension. The numeric
     * quality is the label with "p" removed, so "720p" gives 720; a label that does not parse is
     * logged and falls back to 0.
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

    private Video parseVideo(String json, String vid) throws JSONException {
        JSONObject obj = new JSONObject(json);

        Video video = new Video(VideoSource.tube8);
        // A missing vid is replaced by the current time in milliseconds, so the video still gets
        // an id.
        video.vid = TextUtils.isEmpty(vid) ? String.valueOf(System.currentTimeMillis()) : vid;
        video.title = obj.optString("video_title");
        video.thumbnailUrl = obj.optString("image_url");
        video.durationSeconds = obj.optInt("video_duration");
        video.duration = DurationFormatter.formatDuration(video.durationSeconds);

        // Values that are empty or contain no dot are skipped, so only URL-like strings become
        // resources.
        for (int j = 0; j < qualityKeys.length; j++) {
            String playUrl = obj.optString(qualityKeys[j]);
            if (!TextUtils.isEmpty(playUrl) && playUrl.contains(".")) {
                video.addResource(createResource(video, playUrl, qualityNames[j]));
            }
        }

        // The list's first entry becomes the preferred resource. A null list makes the method
        // return null, which probeVideo passes on as a null result.
        List<MediaResource> resources = video.resources;
        if (resources != null) {
            video.preferred = resources.get(0);
        } else {
            return null;
        }
        return video;
    }

    /**
     * Overwrites tube_data.json in a "Video Downloader" folder at the external storage root with
     * the JSON as UTF-8. It returns without writing on empty input, missing write permission, or a
     * folder that cannot be created.
     */
    private void dumpJsonToFile(String json) {
        if (TextUtils.isEmpty(json))
            return;

        if (ContextCompat.checkSelfPermission(AppContextHolder.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;//do not have the external permissions
        }

        File bkDir = Environment.getExternalStorageDirectory();
        File outDir = new File(bkDir, "Video Downloader");
        if (!outDir.exists()) {
            if (!outDir.mkdir()) {
                Logger.logError("TubeJsBrider", "DEBUGGER > failed to mkdir");
                return;
            }
        }

        File outFile = new File(outDir, "tube_data.json");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(outFile, false);
            outputStream.write(json.getBytes("utf-8"));
            Logger.info("TubeJsBrider", "DEBUGGER > write json result to %s", outFile);
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            // Closes the stream on both the success path and the IOException path.
            IoUtils.closeQuietly(outputStream);
        }
    }

    @JavascriptInterface
    public void notFoundAnyVideo(String url) {
        Logger.info("TubeJsBrider", "notFoundAnyVideo url: %s", url);
        probeVideoFail(url);
    }

    /**
     * The loading flag is forwarded unchanged on success, but the failure path always reports
     * false.
     */
    @JavascriptInterface
    public void probeVideo(String url, String json, String vid, boolean loading) {
        Logger.debug("TubeJsBrider", "probeVideo json: " + json);
        if (Logger.isEnabled()) {
            dumpJsonToFile(json);
        }
        try {
            Video video = parseVideo(json, vid);
            // parseVideo sets no watch link, so any non-null video gets the page URL as both its
            // watch link and its resource info URL.
            if (video != null && TextUtils.isEmpty(video.watchLink)) {
                video.watchLink = url;
                video.resInfoUrl = url;
            }
            notifyResult(url, video, loading);
        } catch (Exception e) {
            Logger.error(e);
            notifyResult(url, null, false);
        }
    }
}
