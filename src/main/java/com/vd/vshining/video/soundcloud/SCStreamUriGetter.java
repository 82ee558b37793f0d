/*
 * Turns a SoundCloud resolve response in JSON into a playable media resource on a Video.
 * parseContent rejects content types other than JSON and hands the body to loadVideo. loadVideo
 * fills missing metadata through parseVideoInfo only when the video has no id yet, then adds one
 * resource through getVideoRes. parseVideoInfo picks the first transcoding whose protocol is
 * progressive, asks fetchStreamUrl for its final URL and stores that as resInfoUrl, which
 * getVideoRes then uses as the resource address. Any failure along the way surfaces as an
 * IOException from loadVideo.
 */
package com.vd.vshining.video.soundcloud;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.media.MimeExtMap;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.briteria.wink.util.HttpUtils;
import com.briteria.wink.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import app.util.Logger;
import app.util.Logger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SCStreamUriGetter extends AbstractStreamUriGetter {

    private static final String TAG = "SCStreamUriGetter";
    /**
     * Fallback query pair used when the prober has not captured a client id from a page URL.
     */
    private static final String SMASH_CLIENT_ID = "client_id=YOUR_CLIENT_ID";

    /**
     * Constructor.
     */
    public SCStreamUriGetter(final Context ctx) {
        super(ctx);
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.readTimeout(30L * 1000L, TimeUnit.MILLISECONDS)
                .connectTimeout(30L * 1000L, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    protected void parseContent(final String content, final MediaType contentType, final Video video) throws IOException {
        Logger.d(TAG, "parseVideoContent");
        String mime = AbstractStreamUriGetter.mediaTypeToMime(contentType);
        if (!"application/json".equals(mime)) {
            throw new IOException("unknown content type " + contentType);
        }
        loadVideo(content, video);
    }

    private void loadVideo(String content, Video video) throws IOException {
        try {
            // Metadata and resInfoUrl are parsed only when vid is empty. Otherwise getVideoRes
            // relies on whatever resInfoUrl the video already carries.
            if (TextUtils.isEmpty(video.vid) && !parseVideoInfo(content, video)) {
                throw new IOException("cannot find video info");
            }

            boolean result = getVideoRes(content, video);
            if (!result) {
                throw new IOException("cannot find video resources");
            }
        } catch (Exception e) {
            throw new IOException("cannot find video");
        }
    }

    /**
     * Returns true only when id, artwork, title and duration are all present and the progressive
     * stream URL resolves; created_at and the user name are optional. Fields already set on the
     * video are kept, except title, which is always overwritten.
     */
    private boolean parseVideoInfo(final String content, Video video) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.length() == 0) {
                Logger.e(TAG, "no content or empty content");
                return false;
            }
            String vid = json.optString("id");
            if (TextUtils.isEmpty(vid)) {
                Logger.e(TAG, "cannot find vid");
                return false;
            }
            if (TextUtils.isEmpty(video.vid)) {
                video.vid = vid;
            }
            String thumbnail = json.optString("artwork_url");
            if (TextUtils.isEmpty(thumbnail)) {
                Logger.e(TAG, "cannot find thumbnail");
                return false;
            }
            if (TextUtils.isEmpty(video.thumbnailUrl)) {
                video.thumbnailUrl = thumbnail;
            }
            String title = json.optString("title");
            if (TextUtils.isEmpty(title)) {
                Logger.e(TAG, "cannot find title");
                return false;
            }
            video.title = title;
            String duration = json.optString("duration");
            if (TextUtils.isEmpty(duration)) {
                Logger.e(TAG, "cannot find duration");
                return false;
            }
            if (TextUtils.isEmpty(video.duration)) {
                // The value is read as milliseconds, so 215000 becomes 215 seconds and any
                // remainder is dropped. A non-numeric value throws, and the general catch makes
                // the method return false.
                video.durationSeconds = Integer.parseInt(duration)/1000;
                video.duration = DurationFormatter.formatDuration(video.durationSeconds);
            }
            String publishTime = json.optString("created_at");
            if (TextUtils.isEmpty(publishTime)) {
                Logger.e(TAG, "cannot find publishTime");
            } else {
                if (TextUtils.isEmpty(video.publishTime)) {
                    video.publishTime = publishTime;
                }
            }
            JSONObject userJson = json.optJSONObject("user");
            if (userJson != null) {
                String announcer = userJson.optString("username");
                if (TextUtils.isEmpty(announcer)) {
                    Logger.e(TAG, "cannot find announcer");
                } else {
                    if (TextUtils.isEmpty(video.announcer)){
                        video.announcer = announcer;
                    }
                }
            }
            // A missing media object or transcodings array throws a NullPointerException, which
            // the general catch turns into false.
            JSONObject media = json.optJSONObject("media");
            JSONArray resArr = media.optJSONArray("transcodings");
            String resUrl = null;
            for (int i = 0; i < resArr.length(); i++) {
                JSONObject obj = resArr.getJSONObject(i);
                JSONObject format = obj.optJSONObject("format");
                String protocol = format.optString("protocol");
                // Only the first progressive transcoding is used.
                if (protocol.equals("progressive")) {
                    resUrl = obj.optString("url");
                    break;
                }
            }
            String resInfoUrl = fetchStreamUrl(resUrl);
            if (!TextUtils.isEmpty(resInfoUrl)) {
                video.resInfoUrl = resInfoUrl;
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Appends the client id as the query, requests the transcoding URL and returns the url field
     * of its JSON reply. It returns an empty string when that field is absent, and null on a
     * non-200 status or on any exception.
     */
    private String fetchStreamUrl(String url) {
        String clientId = SoundCloudVideoProber.clientId;
        if (TextUtils.isEmpty(clientId)) {
            clientId = SMASH_CLIENT_ID;
        } else{
            // the stored id still starts with its query separator
            clientId = clientId.substring(1);
        }

        // For example, a stored id of &client_id=abc loses its first character, so the request
        // becomes url?client_id=abc.
        url += "?" + clientId;

        HttpURLConnection httpConn = null;
        InputStream content = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        String resUrl = null;
        try {
            httpConn = HttpUtils.openConnection(url);
            httpConn.setRequestMethod("GET");
            int statusCode = httpConn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                byte[] readBuffer = new byte[1024];
                content = httpConn.getInputStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                int len;
                while ((len = content.read(readBuffer)) != -1) {
                    byteArrayOutputStream.write(readBuffer, 0, len);
                }
                // Decoded with the platform's default charset.
                String payload = byteArrayOutputStream.toString();
                JSONObject jObject = new JSONObject(payload);
                resUrl = jObject.optString("url");
            } else {
                Logger.error(TAG, "FETCH FIREBASE CONFIG FAILED: status code is %d", statusCode);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            IoUtils.close(content);
            IoUtils.close(byteArrayOutputStream);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }

        return resUrl;
    }

    /**
     * Only checks that the JSON is non-empty; the resource itself comes entirely from
     * video.resInfoUrl. The MIME type is looked up in the app's own map first and in the platform
     * map only when that gives nothing.
     */
    public boolean getVideoRes(final String content, Video video) {
        try {
            JSONObject json = new JSONObject(content);
            if (json.length() == 0) {
                Logger.e(TAG, "no content or empty content");
                return false;
            }
            // The extension is read from the URL's last path segment, ignoring any query. A URL
            // without a recognisable extension gives an empty string, so mp3 is used.
            String ext = MimeTypeMap.getFileExtensionFromUrl(video.resInfoUrl);
            if (TextUtils.isEmpty(ext)) {
                ext = "mp3";
            }
            MediaResource resource = new MediaResource(video);
            resource.ext = ext;
            String mime = MimeExtMap.getMimeType(resource.ext);
            if (TextUtils.isEmpty(mime)) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(resource.ext);
            }
            resource.setMimeType(mime);
            resource.url = video.resInfoUrl;
            resource.quality = VideoQuality.auto;
            video.addResource(resource);
            if (video.resources == null || video.resources.isEmpty()) {
                Logger.e(TAG, "video resources is empty");
                return false;
            }
        } catch (JSONException e) {
            Logger.logException(e);
            return false;
        }

        return true;
    }
}
