/*
 * Drives the search screen and the site screen under Robolectric to check word-only searches, back
 * handling, fullscreen video and certificate errors. Robolectric's WebView runs no page, so each
 * test builds an activity, lets the main looper run its queued work, and then plays the page's
 * part itself. It does so by calling the WebChromeClient or WebViewClient that the activity
 * attached to its WebView. The assertions read the last loaded URL, the title bar's visibility,
 * whether the activity is finishing, and which methods an SslErrorHandler received.
 */
package com.vd.vshining.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.vd.vshining.search.gp.SearchActivity;
import com.vd.vshining.search.history.SearchHistory;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The search page's browser and the site browser; the page's side is played through their WebChromeClient. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds the search screen with the keyword and word-only extras and runs its lifecycle to
     * resumed. It then advances the main looper's clock by 200 ms, so that work the activity posts
     * with a delay of up to that long has run before the caller asserts.
     */
    private SearchActivity search(String keyword, boolean wordOnly) {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("keyword", keyword)
                .putExtra("intent_search_word_only", wordOnly);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    @Test
    public void wordOnlySearchLoadsTheEngineOnceAndOneBackLeaves() {
        SearchActivity activity = search("clips.example.org", true);
        WebView web = activity.findViewById(R.id.main_webView);
        // Expected URL is the engine prefix from SearchHistory followed by the keyword unchanged.
        // The keyword looks like a domain, yet in word-only mode it is searched rather than
        // opened.
        assertEquals(SearchHistory.getInstance(app).getEngineUrl() + "clips.example.org", shadowOf(web).getLastLoadedUrl());
        // A single back press must finish the screen instead of stepping back through the
        // WebView's history.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchTitleBarHidesWhileAVideoPlaysFullscreen() {
        SearchActivity activity = search("clips.example.org", false);
        View title = activity.findViewById(R.id.searchTitleLayout);
        WebChromeClient page = shadowOf((WebView) activity.findViewById(R.id.main_webView)).getWebChromeClient();
        // The empty lambda is the CustomViewCallback; this test does not check whether it is
        // called.
        page.onShowCustomView(new FrameLayout(activity), () -> { });
        assertEquals(View.GONE, title.getVisibility());
        page.onHideCustomView();
        assertEquals(View.VISIBLE, title.getVisibility());
    }

    @Test
    public void backOnASiteLeavesFullscreenVideoFirst() {
        Activity site = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("url", "https://m.vk.com/video-1_456")).setup().get();
        View title = site.findViewById(R.id.searchTitleLayout);
        List<String> told = new ArrayList<>();
        shadowOf((WebView) site.findViewById(R.id.main_webView)).getWebChromeClient()
                .onShowCustomView(new FrameLayout(site), () -> told.add("hidden"));
        assertEquals(View.GONE, title.getVisibility());

        // While fullscreen, back must only leave fullscreen: the title returns, the callback fires
        // exactly once, and the activity keeps running.
        site.onBackPressed();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(1, told.size());
        assertFalse(site.isFinishing());
    }

    // A page whose certificate is not trusted is not loaded, whichever button of the prompt is tapped.
    @Test
    public void pageWithAnUntrustedCertificateIsNotLoaded() {
        // Built without extras, so nothing is loaded until the typed address is submitted below.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = activity.findViewById(R.id.search_text);
        input.setText("https://www.example.org/");
        // Submitting through the keyboard's search action makes the screen load the typed URL.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.main_webView);

        final StringBuilder answers = new StringBuilder();
        // Each call appends its name, so a final value of exactly "cancel" proves that proceed
        // never ran and cancel ran once.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed");
            }

            @Override
            public void cancel() {
                answers.append("cancel");
            }
        };
        // Robolectric's WebView loads no page: the platform's callback for the certificate error.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=www.example.org", "CN=unknown", new Date(), new Date()),
                        "https://www.example.org/"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the dialog's click handler run before the handler's answers are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Even the positive button must end in cancel.
        assertEquals("cancel", answers.toString());
    }
}
