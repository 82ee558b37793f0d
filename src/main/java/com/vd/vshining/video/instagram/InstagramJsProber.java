/*
 * Injects instagram.js into the WebView on every page-progress callback and then picks the script
 * entry point by state. State 0 calls probe_video() for a single video, state 1 calls
 * probe_multi_video(), and any other state only injects. A failed asset read is logged and ends
 * the method before either call.
 */
package com.vd.vshining.video.instagram;

import android.content.Context;
import android.webkit.WebView;

import com.briteria.common.core.AppContextHolder;
import com.vd.vshining.video.asset.JsInjector;

import java.io.IOException;

import app.util.Logger;

public class InstagramJsProber extends JsInjector {
    @Override
    public void onPageProgress(WebView webView, String url, int state) {
        super.onPageProgress(webView, url, state);
        Context context = AppContextHolder.getContext();
        try {
            injectJs(context, webView, "instagram.js");
        } catch (IOException e) {
            Logger.error("InstagramJsProber", "read instagram.js failed!");
            Logger.exception(e);
            return;
        }

        if (state == 0) {
            webView.loadUrl("javascript: probe_video();");
            Logger.debug("InstagramJsProber", "INJECT_VIDEO_SINGLE");
        } else if (state == 1) {
            webView.loadUrl("javascript: probe_multi_video();");
            Logger.debug("InstagramJsProber", "INJECT_VIDEO_MULTI");
        }
    }
}
