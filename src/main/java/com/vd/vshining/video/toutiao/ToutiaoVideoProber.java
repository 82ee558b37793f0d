/*
 * Classifies a page URL for the toutiao source by parsing it with java.net.URL and inspecting its
 * authority and UTF-8 decoded query parameters. A matching page yields a retry ProbeResult whose
 * VideoMeta takes the URL path as vid and the full page URL as resource-info URL.
 */
package com.vd.vshining.video.toutiao;

import android.text.TextUtils;

import com.vd.base.utils.UrlUtils;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.asset.BaseProber;
import com.vd.vshining.video.asset.ProbeResult;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import app.util.Logger;

/**
 * Accepts m.ixigua.com links whose query has a "channel" parameter or app=news_article.
 */
public class ToutiaoVideoProber extends BaseProber {

    @Override
    public ProbeResult probe(String pageUrl) {
        Logger.debug("ToutiaoVideoProber", "probeVideo url: %s", pageUrl);
        URL url;
        try {
            url = new URL(pageUrl);
        } catch (MalformedURLException e) {
            // Unparseable URLs return null, unlike well-formed but unmatched ones, which get
            // ProbeResult.EMPTY.
            return null;
        }

        if ("m.ixigua.com".equals(url.getAuthority())) {
            // A non-empty channel parameter is checked first, then an app value equal to
            // news_article ignoring case; either one alone builds the same result.
            Map<String, String> utfParams = UrlUtils.parseQuery(UrlUtils.getQuery(url, "utf-8"));
            if (!TextUtils.isEmpty(utfParams.get("channel"))) {
                VideoMeta meta = new VideoMeta(VideoSource.toutiao);
                meta.vid = url.getPath();
                meta.resInfoUrl = pageUrl;
                return ProbeResult.retry(meta, 0);
            }
            if ("news_article".equalsIgnoreCase(utfParams.get("app"))) {
                VideoMeta meta = new VideoMeta(VideoSource.toutiao);
                meta.vid = url.getPath();
                meta.resInfoUrl = pageUrl;
                return ProbeResult.retry(meta, 0);
            }
        }
        return ProbeResult.EMPTY;
    }

}
