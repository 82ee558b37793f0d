/*
 * On page-progress callbacks, injects the tiktok.js asset into the WebView and, when the progress
 * value is 0, calls the script's probe_video function.
 */
package com.vd.vshining.video.tiktok;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import java.io.IOException;

import app.util.Logger;

/**
 * {@code TikTokJsProber} is the TikTokJsProber.
 */
public class TikTokJsProber extends JsInjector {

    public TikTokJsProber() {

    }

    @Override
    public void onPageProgress(WebView webView, String url, int newProgress) {
        super.onPageProgress(webView, url, newProgress);
        Context context = AppContextHolder.getContext();
        // If the asset cannot be read, the callback returns before any probe call is issued.
        try {
            injectJs(context, webView, "tiktok.js");
        } catch (IOException e) {
            Logger.error("TikTokJsProber", "read tiktok.js failed!");
            Logger.logException(e);
            return;
        }
        if (newProgress == 0) {
            webView.loadUrl("javascript: probe_video();");
        }
    }

}
