/*
 * Injects odnok.js into the WebView on every page-progress callback. It then calls probe_video()
 * for progress 0 or probe_multi_video() for progress 1. A failed asset read returns before any
 * probe call.
 */
package com.vd.vshining.video.odnok;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import app.util.Logger;

import java.io.IOException;

/**
 * @desc odnok 探测
 */
public class OdnokJsProber extends JsInjector {

    @Override
    public void onPageProgress(WebView webView, String url, int progress) {
        // Logs the URL before the base class handles the callback.
        Log.i("OdnokJsProber", "probeVideo: " + url);
        super.onPageProgress(webView, url, progress);
        Context context = AppContextHolder.getContext();
        try {
            // Injection runs on every callback, before the switch.
            injectJs(context, webView, "odnok.js");
        } catch (IOException e) {
            Logger.warn("OdnokJsProber", "read odnok.js failed!");
            Logger.printException(e);
            return;
        }

        switch (progress) {
            case 0: {
                // Values 0 and 1 match OdnokVideoProber's flags, where 1 means a main page.
                webView.loadUrl("javascript: " + "probe_video();");
                Logger.debug("OdnokJsProber", "INJECT_VIDEO_SINGLE");
                break;
            }
            case 1: {
                webView.loadUrl("javascript: " + "probe_multi_video();");
                Logger.debug("OdnokJsProber", "INJECT_VIDEO_MULTI");
                break;
            }
            default:
                break;
        }
    }
}
