/*
 * Injects ninegag.js into the WebView on every page-progress callback. It then calls probe_video()
 * for progress 0 or probe_multi_videos() for progress 1. A failed asset read returns before any
 * probe call.
 */
package com.vd.vshining.video.ninegag;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import app.util.Logger;

import java.io.IOException;

/**
 * @desc ninegag 执行js
 */
public class NineGagJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView webView, String url, int progress) {
        super.onPageProgress(webView, url, progress);
        Context context = AppContextHolder.getContext();
        try {
            // Injection runs on every callback, before the switch.
            injectJs(context, webView, "ninegag.js");
        } catch (IOException e) {
            Logger.warn("NineGagJsProber", "read ninegag.js failed!");
            Logger.printException(e);
            return;
        }

        // Values 0 and 1 match the flags NineGagVideoProber returns: 0 for a /gag page and 1 for
        // other pages.
        switch (progress) {
            case 0: {
                webView.loadUrl("javascript: " + "probe_video();");
                Logger.debug("NineGagJsProber", "INJECT_VIDEO_SINGLE");
                break;
            }
            case 1: {
                // The function name must match the one defined in ninegag.js exactly.
                webView.loadUrl("javascript: " + "probe_multi_videos();");
                Logger.debug("NineGagJsProber", "INJECT_VIDEO_MULTI");
                break;
            }
            default:
                break;
        }
    }
}
