/*
 * Injects the xtube.js asset script into the WebView on every page progress callback, after the
 * superclass handling. When progress is zero it also calls probe_video() in the page. If reading
 * the asset fails, the error is logged and the method returns without probing.
 */
package com.vd.vshining.video.xtube;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;
import app.util.Logger;

import java.io.IOException;

public class XtubeListener extends JsInjector {
	
	@Override
	public void onPageProgress(WebView view, String url, int progress) {
		Log.i("XtubeJsProber", "probeVideo: " + url);

		super.onPageProgress(view, url, progress);

		Context context = AppContextHolder.getContext();

		String asset = "xtube.js";

		try {
			injectJs(context, view, asset);
		} catch (IOException e) {
			Logger.error("XtubeJsProber", "read " + asset + " failed!");
			Logger.logException(e);
			return;
		}
		// The probe runs only at exactly zero progress, while injection repeats on every update.
		if (progress == 0) {
			view.loadUrl("javascript: probe_video();");
			Logger.debugFormat("XtubeJsProber", "INJECT_VIDEO_SINGLE");
		}
	}

}
