/*
 * On each page-progress callback, the parent runs first, then the site's script asset is injected
 * into the WebView; a read failure is logged and ends the call. Progress 0 invokes probe_video()
 * for a single-video page, and progress 1 invokes probe_multi_videos() for a list page. Other
 * values inject the script without running anything.
 */
package com.vd.vshining.video.xnxx;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;

import java.io.IOException;

import app.util.Logger;

/**
 * 探测JavaScript注入
 */

public class XnxxJsProber extends JsInjector {
    @Override
    public void onPageProgress( WebView webView,
                                String url,
                                int progress )
    {
        super.onPageProgress( webView, url, progress );
        Context ctx = AppContextHolder.getContext();
        try {
            injectJs( ctx, webView, "xnxx.js" );
        } catch ( IOException ex ) {
            Logger.warn( "JsProber", "read xnxx.js failed!" );
            Logger.logException( ex );
            return;
        }

        String js = null;
        switch ( progress ) {
            case 0:
                js = "javascript: probe_video();"; // single video
                break;
            // List pages use a separate script function that reports several videos through the
            // bridge.
            case 1:
                js = "javascript: probe_multi_videos();"; // video is list
                break;
            default:
                break;
        }

        if ( js != null ) {
            webView.loadUrl( js );
        }
    }
}
