/*
 * Resolves playable streams for a Video whose resInfoUrl names a watch page. fetchVideoStreams
 * extracts the id, fetches oEmbed JSON, and parses it with parseJson into a temporary Video whose
 * iframe src becomes the embed URL. It copies that Video onto the caller's and defers to the
 * superclass. When page content reaches parseContent, the `var config` JSON in the last body
 * script is read, and each non-auto quality becomes a MediaResource.
 */
package com.vd.vshining.video.dailymotion;

import android.content.Context;
import android.text.TextUtils;

import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;
import com.vd.vshining.video.VideoSource;
import com.briteria.wink.util.HttpUtils;
import com.briteria.wink.util.IoUtils;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tv.danmaku.ijk.media.player.utils.MimeTypeUtil;

public class DailyMotionStreamUriGetter extends AbstractStreamUriGetter {
    private static final String TAG = "DailyMotionStreamUriGetter";
    private static final String FETCH_PATH = "https://www.dailymotion.com/services/oembed?url=https://www.dailymotion.com/video/";
    /**
     * Captures 5 to 15 letters, digits, hyphens or underscores after /video/. The leading .* lets
     * find() match inside a full URL.
     */
    private static final String WATCH_PATTERN = ".*/video/([a-zA-Z0-9-_]{5,15})";
    /**
     * Static, so every constructor call compiles it again and all instances share it.
     */
    public static Pattern watch_pattern;

    public DailyMotionStreamUriGetter(Context context) {
        super(context);
        watch_pattern=Pattern.compile(WATCH_PATTERN);
    }

    /**
     * Follows the same fetch loop as the bridge: null on a non-200 status or any exception,
     * otherwise the default-charset body is handed to parseJson.
     */
    private Video fetchVideoFromUrl(String url) {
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

                String rsp = baos.toString();
                video = parseJson(rsp);
            } else {
                Logger.error(TAG, "FETCH FIREBASE CONFIG FAILED: status code is %d", code);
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
     * Matches by substring, highest first: "1080" gives hd1080, "720" gives hd720, "480" gives
     * medium, and "380" or "240" gives small. Anything else, such as "360", stays auto. quality
     * must not be null.
     */
    private void applyQuality(String quality, MediaResource dest) {
        VideoQuality videoQuality = VideoQuality.auto;
        if (quality.contains("1080")) {
            videoQuality = VideoQuality.hd1080;
        } else if (quality.contains("720")) {
            videoQuality = VideoQuality.hd720;
        } else if (quality.contains("480")) {
            videoQuality = VideoQuality.medium;
        } else if (quality.contains("380") || quality.contains("240")) {
            videoQuality = VideoQuality.small;
        }
        dest.setQuality(videoQuality);
    }

    /**
     * Only the last script element in the body is scanned. The first line whose trimmed text
     * starts with var config supplies the JSON. If anything throws, config stays null, which
     * parseQualities treats as nothing to add.
     */
    private void parseConfigScripts(String body, Video video) {
        JSONObject config = null;

        try {
            Document document = Jsoup.parse(body);
            Element bodyElement = document.body();
            Elements elements = bodyElement.select("script");

            if (elements.size() >= 1) {
                Element scriptElement = elements.get(elements.size() - 1);
                String scriptText = scriptElement.data();
                String[] lines = scriptText.split("\\r?\\n");

                for (String s : lines) {
                    String trimmed = s.trim();

                    if (trimmed.startsWith("var config")) {
                        // Takes from the first { up to, but not including, the line's final
                        // character, e.g. var config = {...}; loses its trailing semicolon.
                        String js = s.substring(s.indexOf("{"), s.length() - 1);
                        config = new JSONObject(js);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        parseQualities(config, video);
    }

    /**
     * Each key of metadata.qualities becomes a MediaResource unless it contains auto. The resource
     * is named after the key plus p, e.g. 720 becomes 720p with quality hd720.
     */
    private void parseQualities(JSONObject config, Video video) {
        if (config == null) {
            return;
        }

        try {
            JSONObject metadata = config.optJSONObject("metadata");
            JSONObject qualities = metadata.optJSONObject("qualities");
            JSONArray keys = qualities.names();

            for (int i = 0; i < keys.length(); i++) {
                String qualityName = keys.getString(i);

                if (qualityName.toLowerCase().contains("auto")) {
                    continue;
                }

                JSONArray qualityStreams = qualities.optJSONArray(qualityName);
                MediaResource resource = new MediaResource(video);
                resource.name = qualityName + "p";

                if (qualityStreams != null) {
                    // Overwrites type and url for each stream entry and stops at the first type
                    // MimeTypeUtil reports as supported. If none is supported, the last entry's
                    // values remain.
                    for (int j = 0; j < qualityStreams.length(); j++) {
                        JSONObject item = qualityStreams.getJSONObject(j);
                        String type = item.optString("type");
                        resource.setMimeType(type);
                        resource.url = item.optString("url");
                        boolean supported = MimeTypeUtil.defaultSupportVideoCodec(type, null);

                        if (supported) {
                            break;
                        }
                    }
                }

                applyQuality(qualityName, resource);
                video.addResource(resource);
                // preferred is replaced on every pass, so it ends as the last non-auto key in the
                // order names() returns.
                video.preferred = resource;
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    @Override
    public int fetchVideoStreams(Video video) {
        Matcher matcher=watch_pattern.matcher(video.resInfoUrl);
        String apiUrl;
        if(matcher.find()){
            String id=matcher.group(1);
            apiUrl=FETCH_PATH+id;
        }else{
            apiUrl=video.resInfoUrl;
        }
        Video parsed = fetchVideoFromUrl(apiUrl);

        if ((parsed == null) || TextUtils.isEmpty(parsed.resInfoUrl)) {
            return -1;
        }

        parsed.copyTo(video);
        return super.fetchVideoStreams(video);
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30000, TimeUnit.MILLISECONDS);
        builder.readTimeout(30000, TimeUnit.MILLISECONDS);
        return builder.build();
    }

    @Override
    protected void parseContent(String content, MediaType mediaType, Video video) {
        if (!TextUtils.isEmpty(content) && mediaType != null && video != null) {
            parseConfigScripts(content, video);
        }
    }

    /**
     * Parses the same way as the bridge's parseVideoInfo: null only for empty input, otherwise a
     * Video whose resInfoUrl and watchLink are the first iframe src in the html field, or empty.
     */
    protected Video parseJson(String json) {
        Video video = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                video = new Video(VideoSource.dailymotion);
                try {
                    JSONObject obj = new JSONObject(json);
                    video.title = obj.optString("title");
                    video.thumbnailUrl = obj.optString("thumbnail_url");
                    Document document = Jsoup.parse(obj.optString("html"));
                    Elements elements = document.getElementsByTag("iframe");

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
}
