/*
 * Injects mofosex.js into the WebView on each page-progress callback and calls the script's
 * probe_video() when progress is 0. If the script cannot be read, the error is logged and no probe
 * runs.
 */
package com.vd.vshining.video.mofosex;

import android.content.Context;
import android.webkit.WebView;

import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.core.AppContextHolder;
import app.util.Logger;

import java.io.IOException;

public class MofosexJsProber extends JsInjector {

	@Override
	public void onPageProgress(WebView view, String url, int progress) {
		super.onPageProgress(view, url, progress);
		
		Context context = AppContextHolder.getContext();
        try {
			injectJs(context, view, "mofosex.js");
		} catch (IOException e) {
			Logger.warn("JsProber", "read mofosex.js failed!");
			Logger.logException(e);
			return;
		}

		if(progress == 0) {
			view.loadUrl("javascript: probe_video();");
		}
	}
	
}
