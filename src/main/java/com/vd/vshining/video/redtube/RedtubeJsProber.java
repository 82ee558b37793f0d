/*
 * Injects the redtube.js asset into the WebView on every page-progress callback, after the base
 * class has handled the callback. When the progress value is 0, it also runs probe_video() in the
 * page. If the asset cannot be read, the method logs and returns, so no script call is made.
 */
package com.vd.vshining.video.redtube;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import app.util.Logger;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import java.io.IOException;

public class RedtubeJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView view, String url, int progress) {
        Log.i("RedtubeJsProber", "probeVideo: " + url);
        super.onPageProgress(view, url, progress);
        Context ctx = AppContextHolder.getContext();
        try {
            // Injection happens before the switch on every call, so the asset is loaded again for
            // each progress value, not just for 0.
            injectJs(ctx, view, "redtube.js");
        } catch (IOException e) {
            Logger.error("RedtubeJsProber", "read redtube.js failed!");
            Logger.logException(e);
            return;
        }

        switch (progress) {
            case 0:
                view.loadUrl("javascript: probe_video();");
                Logger.verbose("RedtubeJsProber", "INJECT_VIDEO_SINGLE");
                break;
            case 1:
                break;
        }
    }
}
