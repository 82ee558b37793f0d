/*
 * Fills a Video for the vine source with a single resource built from its resInfoUrl, using the
 * vid as title and resource key and a fixed 6-second duration. The work is synchronous, so cancel
 * does nothing and isCancelled always reports false; the stored context is not read by these
 * methods.
 */
package com.vd.vshining.video.vine;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.media.MimeExtMap;

import com.vd.base.utils.DurationFormatter;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoStreamUriGetter;

public class VineStreamUriGetter implements VideoStreamUriGetter {
    private static final String TAG = "VineStreamUriGetter";

    private final Context mContext;

    /**
     * @param context context
     */
    public VineStreamUriGetter(Context context) {
        mContext = context;
    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public int fetchVideoStreams(Video video) {
        String vid = video.vid;
        video.title = vid;
        video.duration = DurationFormatter.formatDuration(6);
        video.durationSeconds = 6;
        MediaResource mr = new MediaResource(video);
        mr.url = video.resInfoUrl;
        mr.key = vid;
        mr.ext = MimeTypeMap.getFileExtensionFromUrl(mr.url);
        // The MIME type comes from the app's extension map, falling back to the platform
        // MimeTypeMap when empty; the method returns 0 whatever the lookups give.
        String mimeType = MimeExtMap.getMimeType(mr.ext);
        mr.setMimeType(TextUtils.isEmpty(mimeType) ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(mr
            .ext) : mimeType);
        video.addResource(mr);
        return 0;
    }
}
