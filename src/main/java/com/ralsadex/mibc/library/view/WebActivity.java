/*
 * Displays the page named by the "url" extra in a WebView and renders the "title" extra as HTML in
 * the action bar. onCreate binds the views and calls loadPage, whose WebViewClient toggles the
 * progress bar and records load errors in errorCode. onPageFinished reads errorCode and swaps the
 * page for an error toast when it is set. Back and the up button both finish the activity, first
 * launching the follow-up intent carried by the Message extra when an activity resolves for it.
 * onDestroy detaches and destroys the WebView.
 */
package com.ralsadex.mibc.library.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.core.settings.Layouts;
import app.lib.push.core.PushStyles;
import app.push.ViewIds;
import app.util.Logger;
import app.util.SystemUtils;

import com.ralsadex.mibc.library.push.CustomTagHandler;
import com.ralsadex.mibc.library.push.Message;

public class WebActivity extends Activity {
    private static final String TAG = WebActivity.class.getSimpleName();

    /**
     * Set only by onReceivedError and stays 0 while loads succeed. Once it is nonzero, every later
     * onPageFinished hides the page and shows the error toast.
     */
    private int errorCode;
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private RelativeLayout webViewParent;

    public WebActivity() {
    }

    /**
     * Returns the raw title string when HTML parsing throws. Level 24 and newer use the flags
     * overload; older levels use the tag-handler overload with CustomTagHandler.
     */
    private CharSequence getTitleText() {
        String title = this.getIntent().getStringExtra("title");
        CharSequence text = title;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml(title, Html.FROM_HTML_MODE_COMPACT);
            } else {
                text = Html.fromHtml(title, null, new CustomTagHandler(this));
            }
        } catch (Exception e) {
        }
        return text;
    }

    private void showLoadError() {
        Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
    }

    private void loadPage() {
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme())) {
            uri = Uri.parse("http://" + url);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // webView is null after releaseWebView, so a callback that arrives after onDestroy
                // skips it. The page is first made visible, then hidden again when errorCode is
                // nonzero.
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }


                progressBar.setVisibility(View.GONE);
                if (errorCode != 0) {
                    if (webView != null) {
                        webView.setVisibility(View.GONE);
                    }
                    showLoadError();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                WebActivity.this.errorCode = errorCode;
            }
        });
        SystemUtils.removeJsBridges(webView);
        // The settings are applied before loadUrl so that the first load uses them.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.loadUrl(uri.toString());
    }

    private void releaseWebView() {
        // Detaches the WebView from its parent before destroying it. Nothing is released when
        // webViewParent was never bound.
        if (webView != null) {
            if (webViewParent != null) {
                webViewParent.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the follow-up intent is still
        // launched afterwards. It is launched only when the package manager resolves an activity
        // for it, so an unresolvable intent is skipped instead of making startActivity throw.
        super.onBackPressed();

        try {
            Message clickMessage = getIntent().getParcelableExtra("EXTRA_MESSAGE");
            if (clickMessage != null && clickMessage.startActivityIntent != null &&
                    this.getPackageManager().resolveActivity(clickMessage.startActivityIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                this.startActivity(clickMessage.startActivityIntent);
            }
        } catch (Exception e) {
            // A failure while reading the extra or starting the intent is logged and does not
            // prevent finish.
            Logger.logException(e);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView to affect the inflated layout. It is
        // replaced only on KitKat and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            this.setTheme(PushStyles.consentStyle);
        }

        ActionBar actionBar = getActionBar();
        setContentView(Layouts.activity_webview);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitleText());
        }

        webViewParent = findViewById(ViewIds.webViewParent);
        webView = findViewById(ViewIds.webview);
        progressBar = findViewById(ViewIds.loading);
        this.url = getIntent().getStringExtra("url");
        // With an empty url the activity finishes without loading anything.
        if (TextUtils.isEmpty(this.url)) {
            Logger.info(TAG, "url is Null!");
            finish();
        } else {
            Logger.info(TAG, "url is = %s ", this.url);
            loadPage();
        }
    }

    @Override
    protected void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The up arrow behaves exactly like back, including the launch of the follow-up
            // intent.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
