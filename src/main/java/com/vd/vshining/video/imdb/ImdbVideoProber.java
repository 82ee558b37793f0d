/*
 * Recognises video pages from the URL alone. probe returns a retry result with a bare VideoMeta
 * and count 0 when the host contains the source's host suffix and the path contains videoplayer.
 * Every other URL, including an empty one, gives null.
 */
package com.vd.vshining.video.imdb;

import android.net.Uri;
import android.text.TextUtils;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

public class ImdbVideoProber extends BaseProber {

    private ProbeResult matchVideoUrl(String url) {
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        String path = uri.getPath();
        // The emptiness checks come first, so contains is never called on a null authority or
        // path.
        if (!TextUtils.isEmpty(authority) && !TextUtils.isEmpty(path)
                && authority.contains(VideoSource.imdb.getHostSuffix()) && path.contains("videoplayer")) {
            return ProbeResult.retry(new VideoMeta(VideoSource.imdb), 0);
        }

        return null;
    }

    @Override
    public ProbeResult probe(String url) {
        Logger.info("ImdbVideoProber", "probeVideo url: %s", url);

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ProbeResult result = matchVideoUrl(url);
        if (result != null) {
            return result;
        }

        return null;
    }
}
