/*
 * Injects facebook.js into the WebView on each page-progress callback. It then calls
 * probe_multi_videos() at progress 1 or probe_video() at progress 0; other values only inject. If
 * the script cannot be read, the error is logged and neither probe runs.
 */
package com.vd.vshining.video.facebook;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;
import app.util.Logger;

import java.io.IOException;

public class FacebookJsProber extends JsInjector {

	@Override
	public void onPageProgress(WebView view, String url, int progress) {
		super.onPageProgress(view, url, progress);

		Context context = AppContextHolder.getContext();
		try {
			injectJs(context, view, "facebook.js");
		} catch (IOException e) {
			Logger.warn("JsProber", "read facebook.js failed!");
			Logger.logException(e);
			return;
		}

		if(progress == 1){
			view.loadUrl("javascript:probe_multi_videos();");
		}else if(progress == 0){
			view.loadUrl("javascript:probe_video();");
		}
	}
}
