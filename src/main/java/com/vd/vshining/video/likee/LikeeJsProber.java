/*
 * Injects likee.js into the WebView on every page-progress callback. Only when state is 0 does it
 * then call probe_video(), so the script reports through the bridge. A failed asset read is logged
 * and ends the method without the probe call.
 */
package com.vd.vshining.video.likee;

import android.content.Context;
import android.webkit.WebView;

import com.briteria.common.core.AppContextHolder;
import com.vd.vshining.video.asset.JsInjector;

import java.io.IOException;

import app.util.Logger;

public class LikeeJsProber extends JsInjector {
    @Override
    public void onPageProgress(WebView webView, String url, int state) {
        super.onPageProgress(webView, url, state);
        Context context = AppContextHolder.getContext();
        try {
            injectJs(context, webView, "likee.js");
        } catch (IOException e) {
            Logger.error("LikeeJsProber", "read likee.js failed!");
            Logger.exception(e);
            return;
        }

        if (state == 0) {
            webView.loadUrl("javascript: probe_video();");
        }
    }
}
