/*
 * Fetches the JSON at a Video's resInfoUrl and fills that Video with its title, id, watch link,
 * thumbnail, duration and one MediaResource per progressive stream. fetchVideoStreams does the
 * HTTP GET and reads the whole body. It then calls parseContent, which hands the text to
 * parseVideoInfo. applyQuality maps each stream's quality label to a VideoQuality. The return
 * value is 0 on success and ErrorCodes.NETWORK for a non-200 status or any exception, including
 * parse errors.
 */
package com.vd.vshining.video.vimeo;

import android.content.Context;
import android.text.TextUtils;

import app.util.Logger;

import app.util.Logger;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.briteria.wink.ErrorCodes;
import com.briteria.wink.util.HttpUtils;
import com.briteria.wink.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VimeoStreamUriGetter extends AbstractStreamUriGetter {
    private static final String TAG = "VimeoStreamUriGetter";

	public VimeoStreamUriGetter(Context context) {
		super(context);
	}

    @SuppressWarnings("rawtypes")
    private void parseVideoInfo(String content, Video video) throws IOException {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject jsonVideo = json.optJSONObject("video");

            String title = jsonVideo.optString("title");
            video.title = title;

            String vid = jsonVideo.optString("id");
            // The id is replaced only when the JSON has one, so a vid set earlier by VimeoHandler
            // stays otherwise.
            if (!TextUtils.isEmpty(vid)) {
                video.vid = vid;
            }

            String link = jsonVideo.optString("url");
            if (!TextUtils.isEmpty(link)) {
                video.watchLink = link;
            } else {
                // With no "url" in the JSON, the watch link is built from the source's domain
                // authority, a slash and the id read above.
                video.watchLink = VideoSource.vimeo.getDomainAuthority() + "/" + vid;
            }


            // Thumbnail
            JSONObject thumbs = jsonVideo.optJSONObject("thumbs");
            // Only the "base" entry is used, with "_160" appended. If there is no such key,
            // thumbnailUrl is left as it was.
            Iterator iter = thumbs.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if ("base".equals(key)) {
                    String thumbnail = thumbs.optString(key) + "_160";
                    video.thumbnailUrl = thumbnail;
                    break;
                }
            }

            // Duration
            String durationText = jsonVideo.optString("duration");
            // The duration is read as whole seconds in text form and then formatted for display.
            int duration_in_seconds = Integer.parseInt(durationText);
            video.duration = DurationFormatter.formatDuration(duration_in_seconds);

            JSONObject request_object = json.optJSONObject("request");

			JSONObject files = request_object.optJSONObject("files");
			JSONArray pro = files.optJSONArray("progressive");
            // Each entry in "progressive" gives one resource. optInt returns 0 for a missing
            // width, height or fps, and the raw quality label becomes the resource name.
            for (int i = 0; i < pro.length(); i++) {
                JSONObject item = pro.optJSONObject(i);
                MediaResource resource = new MediaResource(video);
                resource.width = item.optInt("width");
                resource.height = item.optInt("height");
                resource.setMimeType(item.optString("mime"));
                resource.fps = item.optInt("fps");
                resource.url = item.optString("url");
                resource.name = item.optString("quality");
                applyQuality(item.optString("quality"), resource);
                video.addResource(resource);

            }
            Logger.info(TAG, "found vimeo video resources");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Cuts the label at its last 'p' and parses the rest as a number. For example, "720p" becomes
     * 720 and is passed to preferQualityForScreen(720, 0). A label with no 'p' is parsed whole. A
     * non-numeric label such as "" logs the exception and falls back to auto.
     */
    private void applyQuality(String qualityHint, MediaResource resource) {
        VideoQuality quality;
        int lastIndex = qualityHint.lastIndexOf('p');
        String value = qualityHint;
        if (lastIndex >= 0) {
            value = qualityHint.substring(0, lastIndex);
        }
        try {
            int size = Integer.parseInt(value);
            quality = VideoQuality.preferQualityForScreen(size, 0);
        } catch (Exception e) {
            Logger.logException(e);
            quality = VideoQuality.auto;
        }
        resource.setQuality(quality);
    }

    @Override
    public int fetchVideoStreams(Video video) {
        Logger.debug(TAG, "fetchVideoStreams");
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            conn = HttpUtils.openConnection(video.resInfoUrl);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Logger.error(TAG, "FETCH FIREBASE CONFIG FAILED: status code is %d", status);
                return ErrorCodes.NETWORK;
            }
            input = conn.getInputStream();
            // The body is collected in 1024-byte reads. toString decodes it with the platform
            // default charset.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            String content = baos.toString();
            // parseContent throws on bad content. The catch below turns that into
            // ErrorCodes.NETWORK, the same code used for transport failures.
            parseContent(content, null, video);
            baos.close();
        } catch (Exception e) {
            Logger.logException(e);
            return ErrorCodes.NETWORK;
        } finally {
            // This runs on every exit, including the early return for a non-200 status, so the
            // stream is closed and the connection released each time.
            IoUtils.closeQuietly(input);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return 0;
    }

    @Override
    protected void parseContent(String content, MediaType mediaType, Video video) throws IOException {
        Logger.debug(TAG, "parseVideoContent");
        parseVideoInfo(content, video);
    }
}
