/*
 * Injects tube.js on every progress callback, then calls the script's single-video probe for
 * progress 0 or its multi-video probe for progress 1; any other value only injects.
 */
package com.vd.vshining.video.tube;

import android.content.Context;
import android.webkit.WebView;

import com.briteria.common.core.AppContextHolder;
import com.vd.vshining.video.asset.JsInjector;
import app.util.Logger;

import java.io.IOException;

public class TubeJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView webView, String url, int progress) {
        super.onPageProgress(webView, url, progress);
        Context context = AppContextHolder.getContext();
        // If the asset cannot be read, the method returns before either probe call is made.
        try {
            injectJs(context, webView, "tube.js");
        } catch (IOException e) {
            Logger.warn("JsProber", "read tube.js failed!");
            Logger.error(e);
            return;
        }

        switch (progress) {
            case 0:
                webView.loadUrl("javascript: probe_video();");
                break;
            case 1:
                webView.loadUrl("javascript: probe_multi_videos();");
                break;
            default:
        }
    }
}
