/*
 * Fetches a tweet's JSON with a bearer Authorization header and turns its first media item into
 * stream resources. parseContent reads extended_entities from the quoted tweet when there is one,
 * otherwise from the tweet itself. It then sets the watch link, thumbnail and duration, and adds
 * one MediaResource per variant. Quality comes from a WIDTHxHEIGHT segment in each variant URL,
 * ranked by the smaller side. The HTTP client uses 30-second connect and read timeouts.
 */
package com.vd.vshining.video.twitter;

import android.content.Context;
import android.text.TextUtils;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.AbstractStreamUriGetter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoQuality;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * retrieve url and quality from twitter
 */
public class TwitterStreamUriGetter extends AbstractStreamUriGetter {
    private static final String TAG = "TwitterStreamUriGetter";
    private static final String AuthorizationValue = "Bearer YOUR_BEARER_TOKEN";
    /**
     * Matches a path segment such as "/1280x720/" and captures "1280x720".
     */
    private static final String VIDEO_QUALITY_PATTERN = ".*/(\\d{1,4}x\\d{1,4})/.*";

    private final Pattern qualityPattern = Pattern.compile(VIDEO_QUALITY_PATTERN);

    public TwitterStreamUriGetter(Context context) {
        super(context);
    }

    /**
     * Buckets by lower bound: 1080 and up is hd1080, 720 and up is hd720, 480 and up is medium,
     * and both 360 and 320 are small with different labels. Anything below 320 stays auto with an
     * empty name; for example, 719 gives medium and "480p".
     */
    private void setQualityFromHeight(int height, MediaResource resource) {
        VideoQuality quality = VideoQuality.auto;
        String qualityLiteral = "";
        if (height >= 1080) {
            quality = VideoQuality.hd1080;
            qualityLiteral = "1080p";
        } else if (height >= 720) {
            quality = VideoQuality.hd720;
            qualityLiteral = "720p";
        } else if (height >= 480) {
            quality = VideoQuality.medium;
            qualityLiteral = "480p";
        } else if (height >= 360) {
            quality = VideoQuality.small;
            qualityLiteral = "360p";
        } else if (height >= 320) {
            quality = VideoQuality.small;
            qualityLiteral = "320p";
        }

        resource.setQuality(quality);
        resource.name = qualityLiteral;
    }

    @Override
    public OkHttpClient getOkHttpClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(30 * 1000, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(30 * 1000, TimeUnit.MILLISECONDS);

        return clientBuilder.build();
    }

    @Override
    public void headerIntercept(Video video, Request.Builder requestBuilder) {
        // The fetched URL is the statuses/show endpoint that TwitterJsBridge sets as resInfoUrl,
        // and each request to it carries this header.
        requestBuilder.addHeader("Authorization", AuthorizationValue);
    }

    @Override
    protected void parseContent(String content, MediaType mediaType, Video result) {
        if (TextUtils.isEmpty(content)) return;

        try {
            JSONObject root = new JSONObject(content);
            JSONObject quotedStatus = root.optJSONObject("quoted_status");
            JSONObject mediaObj = null;
            // For a quote tweet, the media of the quoted tweet is used instead of the outer one.
            if (quotedStatus != null) {
                mediaObj = quotedStatus.optJSONObject("extended_entities");
            } else {
                mediaObj = root.optJSONObject("extended_entities");
            }


            JSONArray mediaArray = mediaObj.optJSONArray("media");
            if (mediaArray == null || mediaArray.length() <= 0) {
                return;
            }

            // Only the first media entry is used, even when the tweet carries several.
            JSONObject mediaInfo = mediaArray.getJSONObject(0);
            String thumb = mediaInfo.optString("media_url_https");
            String watchLink = mediaInfo.optString("expanded_url");

            result.watchLink = watchLink;
            result.thumbnailUrl = thumb;

            JSONObject videoInfo = mediaInfo.optJSONObject("video_info");
            // Integer division truncates milliseconds to whole seconds, so 15999 gives 15; a
            // missing field gives 0.
            int duration = (int) (videoInfo.optLong("duration_millis") / 1000);
            result.duration = DurationFormatter.formatDuration(duration);

            JSONArray variantArray = videoInfo.optJSONArray("variants");
            if (variantArray != null) {
                int len = variantArray.length();
                for (int i = 0; i < len; i++) {
                    // Every variant is added, including those with no size segment in the URL,
                    // which keep whatever quality and name the new resource starts with.
                    JSONObject variantItem = variantArray.getJSONObject(i);
                    MediaResource resource = new MediaResource(result);
                    String url = variantItem.optString("url");
                    int bitrate = variantItem.optInt("bitrate");
                    resource.url = url;
                    resource.bitrate = bitrate;
                    resource.setMimeType(variantItem.optString("content_type"));
                    Matcher matcher = qualityPattern.matcher(resource.url);
                    if (matcher.find()) {
                        String quality = matcher.group(1);
                        String[] qualities = quality.split("x");
                        int width = 0;
                        int height = 0;
                        if (qualities != null && qualities.length > 0) {
                            try {
                                width = Integer.parseInt(qualities[0]);
                                height = Integer.parseInt(qualities[1]);
                            } catch (Exception e) {
                                //pass
                            }
                        }

                        // use the smaller dimension
                        if (width < height) {
                            height = width;
                        }

                        // For a portrait 720x1280 variant the smaller side, 720, is used, which
                        // gives hd720 and "720p".
                        setQualityFromHeight(height, resource);
                    }
                    result.addResource(resource);
                }
            }

        } catch (Exception e) {
            // Any exception ends parsing; resources already added stay on the result.
            e.printStackTrace();
        }
    }
}
