/*
 * Decides whether a URL belongs to odnok and which probe mode to request. Matching authorities get
 * a retry result: flag 1 for the main page and flag 0 otherwise. This is the reverse of ninegag's
 * convention. Empty or non-matching URLs give null.
 */
package com.vd.vshining.video.odnok;

import android.net.Uri;
import android.text.TextUtils;

import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import app.util.Logger;

/**
 * @desc odnok探测
 */
public class OdnokVideoProber extends BaseProber {

    private boolean isMainPage(Uri uri) {
        if (uri.toString().equals("https://m.ok.ru/")) {
            return true;
        }
        // getQuery returns the decoded query, or null when there is none.
        String param = uri.getQuery();
        if (!TextUtils.isEmpty(param)) {
            // Matching is by substring, so "?st.cmd=userMain&p=2" counts as the main page.
            return param.contains("st.cmd=userMain");
        }
        return false;
    }

    private ProbeResult buildProbe(String probedUrl) {
        Uri uri = Uri.parse(probedUrl);
        String authority = uri.getAuthority();

        //判断是否是视频网址
        if (authority != null && authority.contains(VideoSource.odnok.getHostSuffix())) {
            //主页时探测多个视频
            int flag = isMainPage(uri) ? 1 : 0;
            // Flag 1 leads OdnokJsProber to call probe_multi_video(), and flag 0 leads it to call
            // probe_video().
            return ProbeResult.retry(new VideoMeta(VideoSource.odnok), flag);
        }
        return null;
    }

    @Override
    public ProbeResult probe(String url) {
        Logger.info("OdnokVideoProber", "probeVideo url: %s", url);
        // Null or empty URLs are rejected before parsing.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return buildProbe(url);
    }
}
