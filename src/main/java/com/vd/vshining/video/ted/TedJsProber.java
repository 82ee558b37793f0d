/*
 * Injects the ted.js asset into the WebView on every page-progress callback, after the base class
 * has handled the callback. When the progress value is 0, it also calls probe_video() in the page.
 * If the asset cannot be read, the method logs and returns before any script call.
 */
package com.vd.vshining.video.ted;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import app.util.Logger;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import java.io.IOException;

public class TedJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView view, String url, int progress) {
        Log.i("TedJsProber", "probeVideo: " + url);
        super.onPageProgress(view, url, progress);
        Context ctx = AppContextHolder.getContext();
        try {
            // The asset is injected before the switch, so it is loaded again on each callback
            // whatever the progress value is.
            injectJs(ctx, view, "ted.js");
        } catch (IOException e) {
            Logger.error("TedJsProber", "read ted.js failed!");
            Logger.logException(e);
            return;
        }

        switch (progress) {
            case 0:
                view.loadUrl("javascript: probe_video();");
                Logger.verbose("TedJsProber", "INJECT_VIDEO_SINGLE");
                break;
            case 1:
                break;
        }
    }
}
