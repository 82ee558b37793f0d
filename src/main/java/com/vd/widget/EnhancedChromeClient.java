/*
 * Relays WebView page events to a ChromeClientListener and answers a few requests itself. Console
 * messages, load progress, titles, JavaScript prompts, and custom-view show and hide events are
 * all forwarded to the listener. The customViewShowing flag is set in the two-argument
 * onShowCustomView and cleared in onHideCustomView, which lets hideCustomViewIfShown report
 * whether it closed anything. Geolocation requests are answered through a dialog, and video
 * loading shows either the view given to setCustomView or an empty full-size FrameLayout.
 */
package com.vd.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class EnhancedChromeClient extends WebChromeClient {
    /**
     * Every forwarded event dereferences this listener, so it must be non-null before the WebView
     * starts calling back.
     */
    protected ChromeClientListener callback;
    private View customView;
    private Context context;
    /**
     * True from the two-argument onShowCustomView until onHideCustomView; the three-argument
     * overload never sets it.
     */
    private boolean customViewShowing;

    public EnhancedChromeClient(Context context, ChromeClientListener callback) {
        this.context = context;
        this.callback = callback;
        customViewShowing = false;
    }

    public void setCustomView(View view) {
        customView = view;
    }

    /**
     * With no custom view shown, this returns false and does nothing. Otherwise it runs
     * onHideCustomView, which clears the flag and tells the listener, and returns true.
     */
    public boolean hideCustomViewIfShown() {
        if (!customViewShowing) {
            return false;
        }
        onHideCustomView();
        return true;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (customView != null) {
            // The supplied view is made visible each time the WebView asks for it.
            customView.setVisibility(View.VISIBLE);
            return customView;
        } else {
            // Without a supplied view, a fresh empty FrameLayout that matches its parent is
            // returned on every call.
            FrameLayout frameLayout = new FrameLayout(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(layoutParams);
            return frameLayout;
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        callback.onConsoleMessage(consoleMessage);
        // Returning true marks the message as handled, so the WebView does not do its own default
        // console logging.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The same listener serves both buttons, and only the positive button grants access. The
        // third argument, false, asks the WebView not to retain the decision for later requests.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        try {
            new AlertDialog.Builder(context)
                    .setTitle(origin)
                    .setMessage("This site wants to use your location.")
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        } catch (WindowManager.BadTokenException e) {
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public void onHideCustomView() {
        customViewShowing = false;
        callback.onHideCustomView();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The listener gets the first chance; only when it returns false does the default
        // WebChromeClient prompt handling run.
        if (callback.onJsPrompt(view, url, message, defaultValue, result)) {
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        callback.onProgressChanged(webView, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        callback.onReceivedTitle(webView, title);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, requestedOrientation, customViewCallback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
        // The flag is set before the listener runs, so hideCustomViewIfShown already works from
        // inside the listener's callback.
        customViewShowing = true;
        callback.onShowCustomView(view, customViewCallback);
    }

    public interface ChromeClientListener {
        void onHideCustomView();

        void onShowCustomView(View view, CustomViewCallback customViewCallback);

        void onConsoleMessage(ConsoleMessage consoleMessage);

        void onProgressChanged(WebView webView, int newProgress);

        void onReceivedTitle(WebView webView, String title);

        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);
    }
}
