/*
 * Callbacks for a page starting to load and for its load progress.
 */
package com.vd.vshining.video.asset;

import android.webkit.WebView;

public interface PageListener {

    void	onPageStarted(String url);

    void onPageProgress(WebView webView, String url, int newProgress);
}
