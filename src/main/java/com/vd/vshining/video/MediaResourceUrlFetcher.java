/*
 * Refreshes a media resource's stream URL by having the source-specific getter from the registry
 * re-fetch streams for a copy of the owning video, then copying the matching resource's URL back.
 */
package com.vd.vshining.video;

import android.content.Context;
import android.text.TextUtils;

import com.briteria.wink.ErrorCodes;
import com.briteria.wink.loader.UrlFetcher;
import app.util.Logger;
import app.common.base.util.CollectionUtils;

public class MediaResourceUrlFetcher implements UrlFetcher<MediaResource> {

    VideoStreamUriGetter uriGetter;

    /**
     * If the registry cannot create a getter, the exception is logged and uriGetter stays null, so
     * fetch later returns -1.
     */
    public MediaResourceUrlFetcher(Context context, String key, VideoSource source) {
        try {
            uriGetter = VideoStreamUriGetterRegistry.getInstance().createGetter(context, source);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public int fetch(MediaResource mediaResource, boolean force) {
        boolean urlValid = !TextUtils.isEmpty(mediaResource.getUrl());
        if (urlValid && !force) {
            return 0;
        }
        if (uriGetter == null) {
            return -1;
        }

        Video video = mediaResource.getOwner().cloneSelf();
        int code = uriGetter.fetchVideoStreams(video);
        if (code == 0) {
            if (CollectionUtils.isEmpty(video.resources)) {
                return ErrorCodes.NOT_FOUND;
            }
            // The resource is found in the refreshed list by indexOf, which matches with equals
            // rather than identity.
            int idx = video.resources.indexOf(mediaResource);
            if (idx < 0) {
                Logger.error("MediaResourceUrlFetcher", "cannot find resource %s in the video", mediaResource);
                return ErrorCodes.NOT_FOUND;
            }
            // copy the fresh url into the original resource
            MediaResource other = video.resources.get(idx);
            if (TextUtils.isEmpty(other.url)) {
                Logger.error("MediaResourceUrlFetcher", "new find resource %s has no valid url", mediaResource);
                return ErrorCodes.NOT_FOUND;
            }
            mediaResource.url = other.url;
        }
        return code;
    }

    @Override
    public void cancel() {
        // Does nothing when there is no getter or it is already cancelled.
        if (uriGetter != null && !uriGetter.isCancelled()) {
            uriGetter.cancel();
        }

    }
}
