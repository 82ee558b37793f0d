/*
 * Injects the vine.js asset into the WebView on each page-progress callback and calls the script's
 * probe_video function only when the progress value is 0; a failed asset read is logged and skips
 * that call.
 */
package com.vd.vshining.video.vine;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import java.io.IOException;

import app.util.Logger;

public class VineJsProber extends JsInjector {


    @Override
    public void onPageProgress(WebView webView, String webSite, int newProgress) {
        super.onPageProgress(webView, webSite, newProgress);
        Context context = AppContextHolder.getContext();
        try {
            injectJs(context, webView, "vine.js");
        } catch (IOException e) {
            Logger.error("JsProber", "read vine.js failed!");
            Logger.logException(e);
            return;
        }
        Logger.info("JsProber", "vn start inject js...");
        if (newProgress == 0) {
            webView.loadUrl("javascript: probe_video();");
        }
    }
}
