/*
 * Injects twitter.js on every progress callback and runs the script's probe_video only when
 * progress is 0. If the asset cannot be read, the probe call is skipped.
 */
package com.vd.vshining.video.twitter;

import android.content.Context;
import android.webkit.WebView;

import com.briteria.common.core.AppContextHolder;
import com.vd.vshining.video.asset.JsInjector;
import app.util.Logger;

import java.io.IOException;

public class TwitterJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView webView, String url, int progress) {
        super.onPageProgress(webView, url, progress);
        Context context = AppContextHolder.getContext();

        try {
            injectJs(context, webView, "twitter.js");
        } catch (IOException e) {
            Logger.warn("TwitterJsProber", "read twitter.js failed!");
            Logger.error(e);
            return;
        }

        switch (progress) {
            case 0:
                webView.loadUrl("javascript: probe_video();");
                break;
            default:
        }
    }
}
