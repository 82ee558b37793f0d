/*
 * Decides whether a URL belongs to ninegag and which probe mode to request. Any URL whose
 * authority contains the source's host suffix gets a retry result. The flag is 0 when the URL
 * contains "<authority>/gag" and 1 otherwise, and empty or non-matching URLs give null.
 */
package com.vd.vshining.video.ninegag;

import android.net.Uri;
import android.text.TextUtils;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

/**
 * @desc ninegag视频探测
 */
public class NineGagVideoProber extends BaseProber {

    @Override
    public ProbeResult probe(String url) {
        Logger.info("NineGagVideoProber", "probeVideo url: %s", url);
        // Null or empty URLs are rejected here, before Uri.parse.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return buildProbe(url);
    }

    private ProbeResult buildProbe(String probedUrl) {
        Uri uri = Uri.parse(probedUrl);
        String authority = uri.getAuthority();
        //判断是否是视频网址
        if (authority != null && authority.contains(VideoSource.ninegag.getHostSuffix())) {
            //不是/gag页面时探测多个视频
            int flag = probedUrl.contains(authority + "/gag") ? 0 : 1;
            return ProbeResult.retry(new VideoMeta(VideoSource.ninegag), flag);
        }
        return null;
    }

}
