/*
 * Adds only constructors, each passing its arguments straight to WebView, so layouts can name this
 * class while all behaviour stays WebView's own.
 */
package com.vd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The browser's WebView; fullscreen video is handled by EnhancedChromeClient. */
public class VideoEnabledWebView extends WebView {
    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
