/*
 * Injects the imdb.js asset into the WebView on each page-progress callback, after the base
 * JsInjector handling runs. When state is 0 it then calls the script's probe_video() so the script
 * can report back through the bridge. If the asset cannot be read, the method logs the error and
 * returns before any probe call.
 */
package com.vd.vshining.video.imdb;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.briteria.common.core.AppContextHolder;
import com.vd.vshining.video.asset.JsInjector;

import java.io.IOException;

import app.util.Logger;

public class ImdbJsProber extends JsInjector {
    @Override
    public void onPageProgress(WebView webView, String url, int state) {
        Log.i("ImdbJsProber", "probeVideo: " + url);
        super.onPageProgress(webView, url, state);
        Context context = AppContextHolder.getContext();
        try {
            injectJs(context, webView, "imdb.js");
        } catch (IOException e) {
            Logger.error("ImdbJsProber", "read imdb.js failed!");
            Logger.exception(e);
            return;
        }

        if (state == 0) {
            webView.loadUrl("javascript: probe_video();");
            Logger.debug("ImdbJsProber", "INJECT_VIDEO_SINGLE");
        }
    }
}
