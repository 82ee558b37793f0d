/*
 * Injects the vimeo.js asset into the WebView on every page-progress callback, after the base
 * class has handled the callback. The progress value then picks the script function: 0 runs
 * probe_video() and 1 runs probe_multi_videos(). If the asset cannot be read, it logs and returns
 * before either call.
 */
package com.vd.vshining.video.vimeo;

import android.content.Context;
import android.webkit.WebView;

import app.util.Logger;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import java.io.IOException;

public class VimeoJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView view, String url, int progress) {
        super.onPageProgress(view, url, progress);
        Context ctx = AppContextHolder.getContext();
        try {
            injectJs(ctx, view, "vimeo.js");
        } catch (IOException e) {
            Logger.error("JsProber", "read vimeo.js failed!");
            Logger.logException(e);
            return;
        }

        switch (progress) {
            case 0:
                view.loadUrl("javascript: probe_video();");
                break;
            case 1:
                view.loadUrl("javascript: probe_multi_videos();");
                break;
        }
    }

}
