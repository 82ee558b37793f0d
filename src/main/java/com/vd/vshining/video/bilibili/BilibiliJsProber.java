/*
 * Injects bilibili.js into the WebView on each page-progress callback, after the superclass has
 * handled it. At progress 0 it also calls the script's probe_video(). If the script cannot be
 * read, the error is logged and no probe call is made.
 */
package com.vd.vshining.video.bilibili;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;
import app.util.Logger;

import java.io.IOException;

public class BilibiliJsProber extends JsInjector {

	@Override
	public void onPageProgress(WebView view, String url, int progress) {
		super.onPageProgress(view, url, progress);
		
		Context context = AppContextHolder.getContext();
		try {
			injectJs(context, view, "bilibili.js");
		} catch (IOException e) {
			Logger.warn("JsProber", "read bilibili.js failed!");
			Logger.logException(e);
			return;
		}

		Logger.debug("JsProber", "bilibili start inject js...");
		if(progress == 0) {
			view.loadUrl("javascript: probe_video();");
		}
	}
	
}
