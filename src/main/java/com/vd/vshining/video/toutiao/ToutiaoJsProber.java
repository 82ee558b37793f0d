/*
 * Injects the toutiao.js asset into the WebView on every page-progress callback, then triggers a
 * script function chosen by the progress value: 0 runs probe_video, 1 runs probe_multi_videos, and
 * any other value runs nothing.
 */
package com.vd.vshining.video.toutiao;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import java.io.IOException;

import app.util.Logger;

/**
 * {@code ToutiaoJsProber} is the Toutiao prober.
 */
public class ToutiaoJsProber extends JsInjector {
    @Override
    public void onPageProgress(WebView webView, String webSite, int newProgress) {
        super.onPageProgress(webView, webSite, newProgress);
        Context context = AppContextHolder.getContext();
        // A failed asset read aborts the callback before any probe call is issued.
        try {
            injectJs(context, webView, "toutiao.js");
        } catch (IOException e) {
            Logger.error("JsProber", "read toutiao.js failed!");
            Logger.logException(e);
            return;
        }
        String code = null;
        switch (newProgress) {
            case 0:
                code = "javascript: probe_video();";
                break;
            case 1:
                code = "javascript: probe_multi_videos();";
                break;
            default:
                break;
        }
        if (code != null) {
            webView.loadUrl(code);
        }
    }
}
