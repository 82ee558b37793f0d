/*
 * Injects youporn.js into the WebView on every progress callback and, only at progress 0, calls
 * the page function probe_video(). If the script file cannot be read, the error is logged and the
 * callback returns before that call.
 */
package com.vd.vshining.video.youporn;

import android.content.Context;
import android.webkit.WebView;

import com.briteria.common.core.AppContextHolder;
import com.vd.vshining.video.asset.JsInjector;

import app.util.Logger;

import java.io.IOException;

public class YoupornJsProber extends JsInjector {


    @Override
    public void onPageProgress(final WebView webView, String uri, int newProgress) {
        super.onPageProgress(webView, uri, newProgress);
        Context context = AppContextHolder.getContext();

        try {
            injectJs(context, webView, "youporn.js");
        } catch (IOException e) {
            Logger.error("JsProber", "read youporn.js failed!");
            Logger.logException(e);
            return;
        }

        if (newProgress == 0) {
            webView.loadUrl("javascript: probe_video();");
        }
    }
}
