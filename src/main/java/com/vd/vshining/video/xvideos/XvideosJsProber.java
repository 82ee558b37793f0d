/*
 * Injects xvideos.js into the WebView on every page progress callback, then runs a probe function
 * picked by the progress value; a failed script read stops before any probe runs.
 */
package com.vd.vshining.video.xvideos;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import java.io.IOException;

import app.util.Logger;

public class XvideosJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView view, String url, int progress) {
        super.onPageProgress(view, url, progress);
        Context ctx = AppContextHolder.getContext();
        try {
            injectJs(ctx, view, "xvideos.js");
        } catch (IOException ex) {
            Logger.warn("JsProber", "read xvideos.js failed!");
            Logger.logException(ex);
            return;
        }
        // Progress 0 probes a single video, 1 probes several; other values only inject.
        if (progress == 0) {
            view.loadUrl("javascript: probe_video();");
        } else if (progress == 1) {
            view.loadUrl("javascript: probe_multi_videos();");
        }
    }
}
