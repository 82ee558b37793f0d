/*
 * Injects pornicom.js into the page on each progress callback, logging and stopping if the script
 * cannot be read. Progress 0 then runs probe_video and progress 1 runs probe_multi_videos.
 */
package com.vd.vshining.video.pornicom;

import android.content.Context;
import android.webkit.WebView;

import com.briteria.common.core.AppContextHolder;
import com.vd.vshining.video.asset.JsInjector;

import java.io.IOException;

import app.util.Logger;

public class PornicomJsProber extends JsInjector {
    @Override
    public void onPageProgress(WebView view, String url, int percentage) {
        super.onPageProgress(view, url, percentage);

        final Context context = AppContextHolder.getContext();

        try {
            injectJs(context, view, "pornicom.js");
        } catch (IOException e) {
            Logger.error("JsProber", "read pornicom.js failed!");
            Logger.logException(e);
            return;
        }

        String runJs;

        switch (percentage) {
            case 0:
                runJs = "javascript: probe_video();";
                break;
            case 1:
                runJs = "javascript: probe_multi_videos();";
                break;
            // Any other progress value still gets the script injected but runs no probe.
            default:
                return;
        }

        view.loadUrl(runJs);
    }
}
