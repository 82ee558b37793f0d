/*
 * Injects the liveleak.js asset into the WebView on every page-progress callback. It calls the
 * script's probe_video() only when progress is 0, and a failed asset read stops the callback
 * before any probe call.
 */
package com.vd.vshining.video.liveleak;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import app.util.Logger;

import java.io.IOException;

/**
 * @desc liveleak探测
 */
public class LiveleakJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView webView, String url, int progress) {
        super.onPageProgress(webView, url, progress);

        Context context = AppContextHolder.getContext();
        try {
            // Injection comes before the switch, so every callback re-injects the script even when
            // no probe function is called.
            injectJs(context, webView, "liveleak.js");
        } catch (IOException e) {
            Logger.warn("JsProber", "read liveleak.js failed!");
            Logger.printException(e);
            return;
        }

        // Only the value 0 starts a probe. Any other value just injects.
        switch (progress) {
            case 0: {
                webView.loadUrl("javascript: " + "probe_video();");
                Logger.debug("JsProber", "probe_video");
                break;
            }
            default:
                break;
        }
    }
}
