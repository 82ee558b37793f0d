/*
 * Injects the site's script asset into the WebView on each page-progress callback. When state is 0
 * it then calls probe_video(), so the script can post results to the matching handler. If the
 * asset cannot be read, the method logs the error and returns early.
 */
package com.vd.vshining.video.pornhost;

import android.content.Context;
import android.webkit.WebView;

import com.briteria.common.core.AppContextHolder;
import com.vd.vshining.video.asset.JsInjector;

import java.io.IOException;

import app.util.Logger;

public class PornhostJsProber extends JsInjector {
    @Override
    public void onPageProgress(WebView webView, String url, int state) {
        super.onPageProgress(webView, url, state);
        Context context = AppContextHolder.getContext();
        try {
            injectJs(context, webView, "pornhost.js");
        } catch (IOException e) {
            Logger.error("JsProber", "read pornhost.js failed!");
            Logger.exception(e);
            return;
        }

        if (state == 0) {
            webView.loadUrl("javascript: probe_video();");
        }
    }
}
