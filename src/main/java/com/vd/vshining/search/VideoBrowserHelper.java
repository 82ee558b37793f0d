/*
 * Drives an embedded WebView for browsing video pages, detects downloadable videos on each page
 * and signals them through the tint of a floating download button. The constructor looks up the
 * views, wires the toolbar listeners, the web clients and a JavaScript bridge, and registers
 * notification listeners; destroy() undoes this and must be the last call. Navigation events reach
 * BrowserWebViewClient and the chrome listener, which track currentUrl, guess a VideoSource from
 * it and run that source's Prober and PageListener, built once per source, to fill probeCache
 * keyed by URL. Asynchronous results arrive through videoListener and update the cache and button
 * on the UI thread, and startDownload reads the cache entry for currentUrl.
 */
package com.vd.vshining.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.vd.vshining.newmain.MainActivity;
import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoHolder;
import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoResultListener;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.asset.JsBridge;
import com.vd.vshining.video.asset.PageListener;
import com.vd.vshining.video.asset.ProbeCache;
import com.vd.vshining.video.asset.ProbeResult;
import com.vd.vshining.video.asset.Prober;
import com.vd.vshining.video.asset.ProberRegistry;
import com.vd.vshining.video.asset.ProberFactory;
import com.vd.widget.EnhancedChromeClient;
import com.vd.widget.VideoEnabledWebView;
import com.videodownloader.freevideodownloadhelper.R;
import com.vd.service.IntAction;
import com.briteria.common.core.ActivityHolder;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.util.ObjectUtils;
import app.stats.EventTracker;
import app.ui.FeedbackDialogs;
import app.util2.SslErrorDialog;
import app.util.Logger;
import app.common.base.util.ActivityTask;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("RestrictedApi")
public class VideoBrowserHelper {

    /**
     * Fixed mobile WebView user agent that load() applies only when the guessed source is
     * facebook, dailymotion or instagram; every other source gets the platform default user agent.
     */
    private static final String CHROME_USER_AGENT = "Mozilla/5.0 (Linux; Android 6; MI 5 Build/PKQ1.181121.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/76.0.3809.111 Mobile Safari/537.36";

    private static final String TAG = "VideoBrowserHelper";
    /**
     * URL last passed to load(); back navigation compares against it through
     * WebHistoryUtil.isSamePage so it does not leave the first page, and onReceivedError copies it
     * into currentUrl when that page fails.
     */
    private String inputUrl = "";

    private VideoEnabledWebView webView;
    private EnhancedChromeClient chromeClient;

    /**
     * Source guessed from the current URL; load() and onLoadResource reassign it on every URL
     * change, and it selects the pipeline, the user agent and whether console messages are scanned
     * for a nonce.
     */
    private VideoSource videoSource = VideoSource.instagram;

    /**
     * Probe results keyed by page or resource URL; entries decide button state, retry probes and
     * what startDownload hands to the download flow. reloadPage removes the entry for the reloaded
     * URL so it is probed again from scratch.
     */
    final ProbeCache probeCache = new ProbeCache();

    private FloatingActionButton downloadButton;

    /**
     * Set by onPageFinished for any URL other than about:blank and never reset in this class; once
     * true, onReceivedTitle starts retry probes and the JavaScript onLoad path stops doing so.
     */
    private boolean pageFinished = false;

    /**
     * URL of the page the helper believes is shown; null means no page has been seen yet, and
     * reloadPage nulls it so the next resource load counts as a new page.
     */
    private String currentUrl = null;

    private Activity activity;

    private PageCallback pageCallback;

    /**
     * One prober/listener pair per source, filled lazily by getPipeline so each pair is built at
     * most once per helper.
     */
    private Map<VideoSource, ExtractorPair> pipelines = new HashMap<>();

    /**
     * Posts to the main looper; destroy() removes its pending messages so a queued button update
     * cannot run after teardown.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // for twitter
    private final Pattern noncePattern = Pattern.compile(".*nonce-(.{48})'.*");

    /**
     * Passed to DownloadHelper.startDownloadFlow and logged as the download_from parameter of the
     * click event.
     */
    private String sourceTag; // download from

    /**
     * When the constructor receives null, findViews looks this up in the activity by
     * R.id.video_browser_layout; every other view is then found inside it.
     */
    private RelativeLayout container; // browser layout

    /**
     * Handles IntAction notifications: value 0 dumps the page HTML, and only when this helper's
     * activity is the one currently in front, so a browser in the background ignores the request.
     */
    private NotificationListener<IntAction> serviceListener = new NotificationListener<IntAction>() {
        @Override
        public void onNotify(IntAction action) {
            if (ActivityHolder.currentActivity() == activity && action.value == 0) {
                dumpHtmlSource();
            }
        }
    };

    /**
     * Receives results from the ProberRegistry attached to the WebView. key must name an existing
     * cache entry from an earlier probe; a result whose entry is missing or none is dropped.
     */
    private VideoResultListener videoListener = new VideoResultListener() {
        @Override
        public void onVideoResult(final String key, final Video video,
                                  boolean resolved, boolean showDialog, boolean pinned) {

            // A finishing activity has no UI left to update, so the result is discarded.
            if (activity.isFinishing()) {
                return;
            }

            // Cache writes and button changes are done on the UI thread; ActivityTask carries the
            // resolved flag into onRun.
            activity.runOnUiThread(new ActivityTask<Boolean>(resolved) {
                @Override
                protected void onRun(Boolean resolved) {

                    ProbeResult probeResult = probeCache.get(key);
                    if (ProbeResult.isNone(probeResult)) {
                        return;
                    }

                    // Three outcomes: a Video is attached to the cached meta, taking the meta's
                    // vid when the video has none, and the key is marked successful; no video but
                    // resolved marks the existing meta successful; otherwise the key becomes EMPTY
                    // and the button is greyed. In both positive cases pinned selects ofPinned
                    // over success.
                    if (video != null) {
                        if (TextUtils.isEmpty(video.vid)) {
                            if (!TextUtils.isEmpty(probeResult.meta.vid)) {
                                video.vid = probeResult.meta.vid;
                            }
                        }
                        probeResult.meta.video = video;
                        ProbeResult result = pinned ? ProbeResult.ofPinned(probeResult.meta)
                                : ProbeResult.success(probeResult.meta);
                        // The video's own title replaces the one stored by the earlier probe.
                        probeCache.put(key, video.title, result);
                        setDownloadVisible(true);
                        if (showDialog) {
                            showPlayDialog();
                        }
                    } else {
                        if (resolved) {
                            ProbeResult result = pinned ? ProbeResult.ofPinned(probeResult.meta)
                                    : ProbeResult.success(probeResult.meta);
                            probeCache.put(key, probeResult.meta.title, result);
                            setDownloadVisible(true);
                            if (showDialog) {
                                showPlayDialog();
                            }
                        } else {
                            // EMPTY is cached with no title, so later lookups see this key as
                            // probed without a result.
                            probeCache.put(key, null, ProbeResult.EMPTY);
                            setDownloadVisible(false);
                        }
                    }
                }
            });
        }
    };


    /**
     * Passes a null container so findViews finds the layout in the activity itself.
     */
    VideoBrowserHelper(Activity activity, int videoBrowser, String sourceTag) {
        this(activity, videoBrowser, null, sourceTag);
    }

    /**
     * Only R.layout.video_browser is accepted because findViews relies on that layout's view ids;
     * any other id throws IllegalArgumentException. findViews must run first since initView and
     * bindDownloadButton dereference the fields it fills.
     */
    public VideoBrowserHelper(Activity activity, int videoBrowser,
                              RelativeLayout containerLayout, String sourceTag) {

        if (videoBrowser != R.layout.video_browser) {
            throw new IllegalArgumentException("you must use R.layout.video_browser");
        }

        container = containerLayout;
        this.activity = activity;
        this.sourceTag = sourceTag;

        findViews();
        initView();
        bindDownloadButton();
    }

    /**
     * get Color List for Download Button state switching
     *
     * @param colorId color id
     * @return ColorStateList of fab
     */
    private ColorStateList getColorStateList(int colorId) {
        // Maps the enabled, disabled, unchecked and pressed states to the same resolved color, so
        // the button shows one color whatever its state; callers switch the whole list to signal
        // activation instead.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        int forEnabled = ContextCompat.getColor(activity, colorId);

        int[] colors = new int[]{forEnabled, forEnabled, forEnabled, forEnabled};

        return new ColorStateList(states, colors);
    }

    // lazily creates and caches the prober / page listener pair for a source
    private ExtractorPair getPipeline(VideoSource source) {

        // A cache hit returns at once. On a miss ProberFactory builds a Prober and a PageListener,
        // the listener receiving the application context and the resolver field set in initView,
        // and the pair is cached. If either factory call throws, nothing is cached and null is
        // returned, so the next call tries again.
        ExtractorPair extractorPair = pipelines.get(source);
        if (extractorPair != null) {
            return extractorPair;
        } else {
            try {
                Prober prober = ProberFactory.getInstance().createProber(activity, videoSource);
                PageListener pageListener = ProberFactory.getInstance().createListener(activity.getApplicationContext(), videoSource, resolver);
                extractorPair = new ExtractorPair(prober, pageListener);
                pipelines.put(source, extractorPair);
                return extractorPair;
            } catch (Exception e) {
                // Nothing for now
            }
            return null;
        }
    }

    /**
     * Asks the current source's PageListener to reprocess the page with the given retry count;
     * skipped when there is no pipeline, no listener or the WebView has no URL. Exceptions are
     * logged so a failing listener cannot break the WebView callback that called this.
     */
    private void submitProbe(WebView view, int retry) {
        try {
            ExtractorPair extractorPair = getPipeline(videoSource);
            if (extractorPair != null) {
                PageListener pageListener = extractorPair.extractor;
                if (pageListener != null && !TextUtils.isEmpty(view.getUrl())) {
                    pageListener.onPageProgress(view, view.getUrl(), retry);
                }
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Same path as submitProbe, but the nonce reaches the listener through onPageStarted before
     * onPageProgress runs, so that step can use it.
     */
    private void submitProbeWithNonce(WebView view, int retry, String nonce) {
        try {
            ExtractorPair extractorPair = getPipeline(videoSource);
            if (extractorPair != null) {
                PageListener pageListener = extractorPair.extractor;
                if (pageListener != null && !TextUtils.isEmpty(view.getUrl())) {
                    pageListener.onPageStarted(nonce);
                    pageListener.onPageProgress(view, view.getUrl(), retry);
                }
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Toggles a toolbar FrameLayout and its first child, which carries the visible enabled look; a
     * layout with no child only toggles itself.
     */
    private void setLayoutEnabled(FrameLayout layout, boolean enabled) {
        View container = layout.getChildAt(0);
        layout.setEnabled(enabled);
        if (container != null) {
            container.setEnabled(enabled);
        }
    }

    /**
     * Throws IllegalStateException unless currentUrl is non-empty and equal to the video's
     * watchLink; eventListener catches and logs it, so a mismatch only produces a log entry.
     */
    private void validateVideo(Video video) {
        if (TextUtils.isEmpty(currentUrl)) {
            throw new IllegalStateException("not match");
        }
        if (!ObjectUtils.isEqual(currentUrl, video.watchLink)) {
            throw new IllegalStateException("not match");
        }
    }

    @SuppressLint("ResourceAsColor")
    private void setDownloadButtonState(boolean activate) {

        if (activate) {
            downloadButton.setBackgroundTintList(getColorStateList(R.color.colorAccent));
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shake);
            downloadButton.startAnimation(anim);
        } else {
            downloadButton.setBackgroundTintList(getColorStateList(R.color.disabled_text_color));
        }
    }

    /**
     * Records the WebView's URL immediately, then schedules updateNavRunnable on the UI thread to
     * notify pageCallback, grey the button and refresh the forward button.
     */
    private void updateCurrentUrl(WebView view) {

        if (activity.isFinishing()) {
            return;
        }

        currentUrl = view.getUrl();
        activity.runOnUiThread(updateNavRunnable);
    }

    /**
     * cache resolved video for download
     *
     * @param video video
     */
    private void cacheVideo(final Video video) {

        VideoMeta videoMeta = new VideoMeta(VideoSource.unknown);
        videoMeta.video = video;
        final ProbeResult probeResult = ProbeResult.success(videoMeta);
        probeCache.put(video.resInfoUrl, video.getTitle(), probeResult);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setDownloadVisible(true);
            }
        });
    }

    private void logUrl(String url) {
    }

    /**
     * Changes only tint and animation through setDownloadButtonState; the button's visibility is
     * never touched here.
     */
    private void setDownloadVisible(boolean visible) {
        setDownloadButtonState(visible);
    }

    /**
     * probe current url for cache
     *
     * @param view webview
     */
    private void resolveVideoFromPage(WebView view) {
        // Probes the WebView's URL synchronously with the source's Prober unless the cache already
        // holds a non-none result; a non-none result is cached with the page title. A probe that
        // throws leaves the cache as it was, and unlike onLoadResource this never touches the
        // button.
        ExtractorPair newPair = getPipeline(videoSource);
        Prober resolver = null;
        if (newPair != null) {
            resolver = newPair.resolver;
        }
        if (resolver == null) {
            return;
        }

        String parent = view.getUrl();
        ProbeResult probeResult = probeCache.get(parent);
        if (ProbeResult.isNone(probeResult)) {
            try {
                probeResult = resolver.probe(parent);
            } catch (Exception e) {
                Logger.exception(e);
            }
            if (!ProbeResult.isNone(probeResult)) { // found video from page
                probeCache.put(parent, view.getTitle(), probeResult);
            }
        }
    }

    /**
     * Only writes the back-forward list to the verbose log, one line per entry; no state changes.
     */
    private void logHistory(WebView view) {
        if (activity.isFinishing()) {
            return;
        }

        WebBackForwardList list = view.copyBackForwardList();
        int size = list.getSize();
        int current = list.getCurrentIndex();

        Logger.verbose(TAG, "WebBackForwardList size: %d, current index: %d", size, current);

        for (int i = 0; i < size; i++) {
            WebHistoryItem item = list.getItemAtIndex(i);
            Logger.verbose(TAG, "WebBackForwardList item %d ====url:%s, title: %s", i, item.getUrl(), item.getTitle());
        }
    }

    /**
     * get valid video from cache
     *
     * @return valid video or null
     */
    private Video getCurrentVideo() {
        // Only a non-none, resolved entry for currentUrl counts. A meta without a Video gets one
        // built by VideoMeta.toVideo and stored back, so later calls reuse it. Missing, none or
        // unresolved entries return null with a warning, which turns startDownload into a no-op.
        ProbeResult result = probeCache.get(currentUrl);
        if (!ProbeResult.isNone(result) && result.isResolved()) {
            VideoMeta videoMeta = result.meta;
            if (videoMeta.video == null) {
                videoMeta.video = VideoMeta.toVideo(videoMeta);
            }
            return videoMeta.video;
        }

        Logger.warn(TAG, "video meta for current is invalid!");
        return null;
    }

    /**
     * Clears back-forward history and the cache including disk files; a no-op after destroy()
     * because webView is null then.
     */
    public void clearBrowsingData() {
        if (webView == null) {
            return;
        }
        webView.clearHistory();
        webView.clearCache(true);
    }

    /**
     * Set in initView to the videoLayout that hosts the fullscreen video view, while nonVideoView,
     * the normal browser layout, is hidden.
     */
    private ViewGroup customViewContainer;
    private View nonVideoView;

    /**
     * Optional bar supplied by the caller; onProgressChanged feeds it and hides it at 100.
     */
    private ProgressBar progressBar;

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setPageCallback(PageCallback pageCallback) {
        this.pageCallback = pageCallback;
    }

    /**
     * Posts hideProgressRunnable to the UI thread because chrome client callbacks such as
     * getVideoLoadingProgressView may call this; skipped when the activity is finishing.
     */
    private void hideLoading() {

        if (activity.isFinishing()) {
            return;
        }

        activity.runOnUiThread(hideProgressRunnable);
    }

    /**
     * A click goes straight to startDownload, which does nothing when the current page has no
     * resolved video.
     */
    private void bindDownloadButton() {

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              startDownload();
            }
        });
    }

    /**
     * Every id is resolved inside container; the constructor runs this before initView, which sets
     * listeners on these fields.
     */
    private void findViews() {
        if (container == null) {
            container = activity.findViewById(R.id.video_browser_layout);
        }

        // view holders
        backButton = container.findViewById(R.id.webView_back);
        forwardButton = container.findViewById(R.id.webView_forward);
        refreshButton = container.findViewById(R.id.webView_refresh);
        homeButton = container.findViewById(R.id.webView_home);
        loadingProgress = container.findViewById(R.id.page_loading_progress);

        webView = container.findViewById(R.id.main_webView);
        downloadButton = container.findViewById(R.id.fab);
    }

    /**
     * Ignored when no page URL is known. Greys the button, shows the overlay, drops the cached
     * result and nulls currentUrl so the next onLoadResource treats the page as new and probes it
     * from scratch, then reloads.
     */
    private void reloadPage() {

        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }

        setDownloadButtonState(false);
        showLoading();
        probeCache.remove(currentUrl);
        currentUrl = null;
        webView.reload();

        SearchLogger.logEvent("search_browser_refresh");
    }

    /**
     * show video found dialog
     */
    private void showPlayDialog() {
        FeedbackDialogs.showTitledAlert(activity, "", R.string.web_play_dialog_msg, R.string.web_play_dialog_cancel, R.string.web_play_dialog_download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startDownload();
                }
            }
        });
    }

    /**
     * stop loading the current page
     */
    public void stopLoading() {
        // Failures are logged rather than thrown, since this runs from click handlers and
        // destroy().
        try {
            webView.stopLoading();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Checks that a broadcast VideoHolder belongs to the page on screen; a mismatch is only
     * logged.
     */
    private NotificationListener<VideoHolder> eventListener = new NotificationListener<VideoHolder>() {
        @Override
        public void onNotify(VideoHolder holder) {
            try {
                validateVideo(holder.video);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    /**
     * Overlay shown by showLoading and hidden by hideProgressRunnable once progress reaches the
     * source's minimum.
     */
    private FrameLayout loadingProgress;

    /**
     * Loads about:blank on API 18 and above and calls clearView below that. onPageFinished,
     * updateNavRunnable and hideProgressRunnable all ignore about:blank, so the reset does not
     * count as a page.
     */
    public void resetPage() {
        if (com.vd.base.utils.SdkUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            webView.loadUrl("about:blank");
        } else {
            webView.clearView();
        }
    }

    /**
     * Order: overlay shown, history and cache cleared, source guessed from the URL to choose the
     * user agent, forward button disabled, then the page loaded. Example: a URL guessed as
     * instagram gets CHROME_USER_AGENT, one guessed as unknown the platform default.
     */
    public void load(String inputUrl) {
        showLoading();
        clearBrowsingData();
        this.inputUrl = inputUrl;
        videoSource = VideoSource.guessSourceFromURLBySuffix(inputUrl);
        logUrl(inputUrl);

        setLayoutEnabled(forwardButton, false);
        WebSettings webSettings = webView.getSettings();

        String ua = null;
        if (videoSource==VideoSource.facebook
                || videoSource==VideoSource.dailymotion
                || videoSource==VideoSource.instagram
        ) {
            ua = CHROME_USER_AGENT;
        } else {
            ua = WebSettings.getDefaultUserAgent(activity.getApplication());
        }
        webSettings.setUserAgentString(ua);
        webView.loadUrl(inputUrl);

    }

    /**
     * when page finish loading, it will callback for probe
     */
    private class BrowserWebViewClient extends WebViewClient {

        /**
         * shouldProbe says whether further resource URLs of the current page go to the Prober;
         * probeDone records that a video was found for the page. onLoadResource resets both
         * whenever it sees a new page URL.
         */
        boolean shouldProbe = true;
        boolean probeDone = false;

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // POST data is always resent without asking the user.
            resend.sendToTarget();
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onLoadResource(WebView view, String url) {
            // The main probing path, run for every loaded resource. It first detects a new page
            // URL and refreshes currentUrl, source, flags and button from the cache, then probes
            // the page URL once when the source is known, then probes each resource URL while
            // shouldProbe holds. It returns early when the source has no Prober.
            super.onLoadResource(view, url);

            boolean urlChanged = false;

            if (isNewUrl(view)) {
                updateCurrentUrl(view);
                logHistory(view);
                videoSource = VideoSource.guessSourceFromURLBySuffix(currentUrl);
                // urlChanged is true only for a new URL with a recognised source, and an unknown
                // source disables both page and resource probing.
                urlChanged = videoSource != VideoSource.unknown;
                shouldProbe = videoSource != VideoSource.unknown;
                probeDone = false;

                // A cached entry overrides the defaults: a none entry keeps probing, and any other
                // entry stops it and marks the page done only if found. Example: returning to a
                // page cached as found gives shouldProbe false, probeDone true and an accent
                // button.
                ProbeResult result = probeCache.get(currentUrl);
                if (result != null) {
                    shouldProbe = ProbeResult.isNone(result);
                    probeDone = result.isFound();
                }
                setDownloadButtonState(probeDone);
            }

            ExtractorPair newPair = getPipeline(videoSource);
            Prober resolver = null;
            if (newPair != null) {
                resolver = newPair.resolver;
            }
            if (resolver == null) {
                return;
            }

            // On a page change a cache miss probes the page URL, caches any non-none result and
            // keeps resource probing only if that result asks for a retry; a cache hit stops
            // resource probing at once.
            if (urlChanged) {

                String parent = view.getUrl();
                ProbeResult probeResult = probeCache.get(parent);
                if (ProbeResult.isNone(probeResult)) {
                    try {
                        probeResult = resolver.probe(parent);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                    if (!ProbeResult.isNone(probeResult)) { // found video from page
                        probeCache.put(parent, view.getTitle(), probeResult);
                        shouldProbe = probeResult.isRetry();
                        if (probeResult.isFound()) {
                            probeDone = true;
                            setDownloadButtonState(true);
                        }
                    }
                } else { // cache hit
                    shouldProbe = false;
                    if (probeResult.isFound()) {
                        probeDone = true;
                        setDownloadButtonState(true);
                    }
                }
            }

            // Each resource URL is probed and any non-none result is cached under that resource
            // URL. A found result activates the button; a pinned found result keeps shouldProbe
            // true so later resources are probed as well.
            if (shouldProbe) {
                ProbeResult result = null;
                try {
                    result = resolver.probe(url);
                } catch (Exception e) {
                    Logger.exception(e);
                }
                if (!ProbeResult.isNone(result)) { // found something
                    probeCache.put(url, view.getTitle(), result);
                    if (result.isFound()) {
                        if (!result.pinned) {
                            shouldProbe = false; // no more probe needed
                        }
                        probeDone = true;
                        setDownloadButtonState(true);
                    }
                }
            }



        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // about:blank is ignored. Otherwise marks the page finished, resubmits the page to the
            // PageListener when the cached result asks for a retry, then lets WebHistoryUtil
            // resolve the URL directly; a resolved Video goes through cacheVideo.
            super.onPageFinished(view, url);

            Logger.debug(TAG, "onPageFinished url = %s", url);

            if ("about:blank".equals(url)) {
                return;
            }

            Logger.debug(TAG, "onPageFinished ===== END");
            pageFinished = true;
            ProbeResult result = probeCache.get(url);
            Logger.debug(TAG, "ProbeResult: %s for url: %s", result, url);
            if (result != null && result.isRetry()) {
                submitProbe(view, result.retryCount);
            }

            WebHistoryUtil.probeDirectUrl(activity, url, new WebHistoryUtil.VideoResultCallback() {
                @Override
                public void onVideoResolved(Video video) {
                    if (video != null) {
                        cacheVideo(video);
                    }
                }
            });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug(TAG, "onPageStarted url = %s", url);
        }

        /**
         * When the URL given to load() fails, currentUrl is set to it so reloadPage has a URL to
         * retry even though no page was recorded.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (TextUtils.equals(failingUrl, inputUrl)) {
                currentUrl = inputUrl;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         * The handler goes to SslErrorDialog, which decides whether the load proceeds or is
         * cancelled.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            SslErrorDialog.showSslErrorDialog(activity, view, handler, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Logger.info(TAG, "shouldInterceptRequest url: %s", url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info(TAG, "shouldOverrideUrlLoading url=%s", url);
            String lowerUrl = url.toLowerCase();
            if ((lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://"))
                    && !"apk".equals(MimeTypeMap.getFileExtensionFromUrl(lowerUrl))) {
                view.loadUrl(url);
                return true;
            } else if ("about:blank".equals(lowerUrl)) {
                view.loadUrl(url);
                return true;
            }
            return true;
        }

    }

    /**
     * TED has a useless click event
     *
     * @param view web view
     * @return valid or not
     */
    public boolean isNewUrl(WebView view) {
        // True when the WebView's URL differs from currentUrl, compared with ObjectUtils.isEqual.
        // For VideoSource.ted a URL ending in /up-next never counts as new, so that click does not
        // reset the probing state.
        String url = view.getUrl();
        if (videoSource == VideoSource.ted) {
            if (url.endsWith("/up-next")) { // TED invalid click
                return false;
            }
        }
        boolean same = ObjectUtils.isEqual(url, currentUrl);
        return !same;
    }

    /**
     * Runs on the UI thread after currentUrl changes and is skipped for null and about:blank. The
     * button is greyed because the new page has no confirmed video yet, and the forward button
     * follows canGoForward.
     */
    Runnable updateNavRunnable = new Runnable() {

        @Override
        public void run() {

            if (currentUrl == null) {
                return;
            }

            if ("about:blank".equals(currentUrl)) {
                return;
            }

            if (pageCallback != null) {
                pageCallback.onUrlChanged(currentUrl);
            }

            setDownloadVisible(false);

            boolean canForward = webView.canGoForward();
            setLayoutEnabled(forwardButton, canForward);
        }
    };

    /**
     * Keeps the overlay while about:blank is current, so a reset page does not hide it.
     */
    Runnable hideProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingProgress != null && !"about:blank".equals(currentUrl)) {
                loadingProgress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Touches the view directly, so it must be called on the UI thread.
     */
    public void showLoading() {
        if (loadingProgress.getVisibility() != View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * lastProgress lets onProgressChanged skip repeated values. savedOrientation and
     * savedFabVisibility are snapshots taken on entering fullscreen and used to restore on exit.
     */
    int lastProgress = -1;
    int savedOrientation, savedFabVisibility = View.GONE;

    /**
     * Receives EnhancedChromeClient events: fullscreen video enter and exit, console messages,
     * progress and titles.
     */
    private EnhancedChromeClient.ChromeClientListener chromeClientCallback =
            new EnhancedChromeClient.ChromeClientListener() {

                // customView is non-null while fullscreen video is shown; customViewCallback is
                // the WebView's callback that must hear when fullscreen ends.
                private FrameLayout customView;
                private WebChromeClient.CustomViewCallback customViewCallback;

                // A second request while one is showing is refused by calling its callback at
                // once, and only FrameLayout views are accepted. Otherwise it saves orientation
                // and button visibility, swaps the browser layout for the video container, forces
                // landscape, fullscreen and keep-screen-on, dims the system bars and notifies
                // pageCallback.
                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

                    if (activity.isFinishing()) {
                        return;
                    }

                    // if a view already exists then immediately terminate the new one
                    if (customView != null && callback != null) {
                        callback.onCustomViewHidden();
                        return;
                    }

                    if (!(view instanceof FrameLayout)) {
                        return;
                    }

                    savedOrientation = activity.getRequestedOrientation();

                    // 全屏时禁用fab，退出时恢复
                    if (downloadButton != null) {
                        // The snapshot is the View visibility, not the tint; onHideCustomView
                        // activates the button exactly when this value is View.VISIBLE.
                        savedFabVisibility = downloadButton.getVisibility();
                        setDownloadButtonState(false);
                    }

                    customViewCallback = callback;
                    customView = (FrameLayout) view;

                    if (customViewContainer != null) {
                        customViewContainer.addView(customView);
                    }
                    if (nonVideoView != null) {
                        nonVideoView.setVisibility(View.GONE);
                    }
                    if (customViewContainer != null) {
                        customViewContainer.setVisibility(View.VISIBLE);
                    }

                    // Landscape is forced; savedOrientation above is what onHideCustomView puts
                    // back.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    // 横屏时保持屏幕长亮，退出时恢复
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);

                    // dim the system bars
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        View decorView = activity.getWindow().getDecorView();
                        int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
                        decorView.setSystemUiVisibility(uiOptions);
                    }

                    if (pageCallback != null) {
                        pageCallback.onFullscreenEnter();
                    }

                }

                // Reverses onShowCustomView: restores orientation, hides and drops the custom
                // view, tells the WebView through the saved callback, empties and hides the
                // container, shows the browser, clears the window flags, restores the system bars,
                // notifies pageCallback and restores the button.
                @Override
                public void onHideCustomView() {

                    if (activity.isFinishing()) {
                        return;
                    }


                    activity.setRequestedOrientation(savedOrientation);

                    if (customView != null) {
                        customView.setVisibility(View.GONE);
                        // Clearing it lets the next onShowCustomView be accepted instead of
                        // refused.
                        customView = null;
                    }

                    if (customViewCallback != null) {
                        customViewCallback.onCustomViewHidden();
                        // Nulled so a later hide cannot report the same view twice.
                        customViewCallback = null;
                    }

                    // Remove the custom view.
                    if (customViewContainer != null) {
                        customViewContainer.removeAllViews();
                        customViewContainer.setVisibility(View.GONE);
                    }

                    if (nonVideoView != null) {
                        nonVideoView.setVisibility(View.VISIBLE);
                    }

                    // Leave fullscreen.
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);

                    // restore the system bars
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }

                    if (pageCallback != null) {
                        pageCallback.onFullscreenExit();
                    }

                    if (downloadButton != null) {
                        setDownloadButtonState(savedFabVisibility == View.VISIBLE);
                    }
                }

                // Returning false leaves the prompt to the WebView's default handling.
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    return false;
                }

                // Only for VideoSource.twitter: a console message matched by noncePattern yields
                // the 48 characters after "nonce-" that end before a quote, and these go to
                // submitProbeWithNonce with the cached retry count for currentUrl, or 0 when there
                // is no entry.
                @Override
                public void onConsoleMessage(ConsoleMessage message) {
                    String msg = message.message();
                    if (videoSource == VideoSource.twitter && msg != null) {
                        Matcher m = noncePattern.matcher(msg);
                        if (m.find()) {
                            String nonce = m.group(1);
                            ProbeResult probeResult = probeCache.get(currentUrl);
                            submitProbeWithNonce(webView, probeResult==null ? 0 : probeResult.retryCount, nonce);
                        }
                    }
                }

                // Repeated values are skipped through lastProgress. The overlay is hidden once
                // progress reaches the minimum of the source guessed from the WebView's URL; if
                // minimumProgressForShow returned 60, progress 40 would keep it and 60 would hide
                // it.
                @Override
                public void onProgressChanged(WebView view, int progress) {

                    if (lastProgress == progress || webView == null) {
                        return;
                    }
                    lastProgress = progress;

                    String url = webView.getUrl();
                    VideoSource source = VideoSource.guessSourceFromURLBySuffix(url);
                    int minimumProgressForShow = source.minimumProgressForShow();
                    Logger.debug(TAG, "progress=%d%%, min progress: %d%% for %s", progress, minimumProgressForShow, source);
                    if (progress >= minimumProgressForShow) {
                        hideLoading();
                    }
                    // The external bar hides at 100 and reappears for any later value below 100.
                    if (progressBar != null) {
                        progressBar.setProgress(progress);
                        if (progress == 100) {
                            progressBar.setVisibility(View.GONE);

                        } else if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    // At 100 a URL that differs from currentUrl is recorded and its page probed;
                    // then a retry result for currentUrl resubmits the page to the PageListener.
                    if (progress == 100) {
                        if (!TextUtils.equals(currentUrl, view.getUrl())) {
                            updateCurrentUrl(view);
                            // resolve current url
                            resolveVideoFromPage(view);
                        }

                        ProbeResult result = probeCache.get(currentUrl);
                        Logger.debug(TAG, "ProbeResult: %s for url: %s", result, currentUrl);
                        if (result != null && result.isRetry()) {
                            submitProbe(view, result.retryCount);
                        }
                    }

                }

                // Does nothing until the first onPageFinished; afterwards a title change resubmits
                // the page when the cached result for currentUrl asks for a retry.
                @Override
                public void onReceivedTitle(WebView view, String title) {

                    Logger.debug(TAG, "onReceivedTitle title=%s", title);

                    if (!pageFinished) {
                        return;
                    }

                    ProbeResult probeResult = probeCache.get(currentUrl);
                    Logger.debug(TAG, "ProbeResult: %s for url: %s", probeResult, currentUrl);
                    if (probeResult != null && probeResult.isRetry()) {
                        submitProbe(view, probeResult.retryCount);
                    }

                }
            };

    /**
     * Runs after findViews. Registers the two listeners that destroy() unregisters, wires toolbar
     * clicks, the chrome and web clients, WebView settings, the appJavaHandler bridge and the
     * ProberRegistry stored in resolver, which getPipeline passes to page listeners. Finally loads
     * a script that points window.onload at the bridge.
     */
    public void initView() {

        NotificationCenter.getInstance().register(VideoHolder.class, eventListener);
        NotificationCenter.getInstance().register(IntAction.class, serviceListener);

        final View nonVideoLayout = container.findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = container.findViewById(R.id.videoLayout);
        // Inflated without a parent and handed to chromeClient as its custom view.
        View loadingView = activity.getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // pageCallback, when set, replaces the default back; otherwise the WebView goes back only
        // if history allows and it is not on the page given to load().
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageCallback != null) {
                    pageCallback.onBackClicked();
                } else {
                    stopLoading();
                    if (webView.canGoBack() && !WebHistoryUtil.isSamePage(inputUrl, webView)) {
                        webView.goBack();
                    }
                }
                SearchLogger.logEvent("search_browser_back");
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopLoading();
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                SearchLogger.logEvent("search_browser_forward");
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadPage();
            }
        });

        // Relaunches MainActivity, clearing the activities above it, with an action extra.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, MainActivity.class);
                intent.putExtra("action", (byte) 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                SearchLogger.logEvent("search_browser_home");
            }
        });

        customViewContainer = videoLayout;
        nonVideoView = nonVideoLayout;

        // Whenever the WebView asks for its video loading view, the page overlay is hidden first
        // and the default view returned.
        chromeClient = new EnhancedChromeClient(activity, chromeClientCallback) {
            @Override
            public View getVideoLoadingProgressView() {
                hideLoading();
                return super.getVideoLoadingProgressView();
            }
        };

        chromeClient.setCustomView(loadingView);

        // JavaScript and DOM storage are needed for the bridge and injected scripts; wide viewport
        // with overview mode fits pages to the screen width.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // JavascriptInterface methods run on a WebView background thread, so onLoad switches to
        // the UI thread. It only acts before pageFinished is set, resubmitting the page when the
        // cached result for the reported URL asks for a retry; after that onReceivedTitle handles
        // retries.
        JsBridge jsBridge = new JsBridge() {
            @Override
            @JavascriptInterface
            public void onLoad(final String pageUrl) {
                super.onLoad(pageUrl);
                activity.runOnUiThread(new ActivityTask<String>(pageUrl) {
                    @Override
                    protected void onRun(String url) {
                        if (pageFinished) {
                            return;
                        }

                        ProbeResult probeResult = probeCache.get(url);
                        Logger.debug(TAG, "ProbeResult: %s for url: %s", probeResult, url);
                        if (probeResult != null && probeResult.isRetry()) {
                            submitProbe(webView, probeResult.retryCount);
                        }
                    }
                });
            }
        };
        // This name must match the injected scripts in initView and dumpHtmlSource and the removal
        // in destroy().
        webView.addJavascriptInterface(jsBridge, "appJavaHandler");
        // The same registry is attached with videoListener, so its results come back through that
        // listener, and destroy() detaches it.
        resolver = ProberRegistry.createDefault();
        resolver.attachToWebView(webView, videoListener);

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new BrowserWebViewClient());

        // Runs in whichever document is current when it is loaded, replacing window.onload with a
        // call to appJavaHandler.onLoad carrying the page URL.
        String js = "javascript:(function() { \n";
        js += "        window.onload = function() {\n";
        js += "            appJavaHandler.onLoad(window.location.href);\n";
        js += "        };\n";
        js += "    })()\n";
        webView.loadUrl(js);

    }

    /**
     * Returns true only when it actually navigated back; false when there is no history or the
     * WebView is on the page given to load(), leaving back handling to the caller. The button is
     * greyed in every case.
     */
    public boolean goBackIfPossible() {
        stopLoading();
        boolean result = false;
        setDownloadButtonState(false);
        if (webView.canGoBack()) {
            if (WebHistoryUtil.isSamePage(inputUrl, webView)) {
                return false;
            }
            webView.goBack();
            result = true;
        }
        return result;
    }

    /**
     * No-op base class; callers override only the events they need, and the instance is also
     * passed to DownloadHelper.startDownloadFlow.
     */
    public static class PageCallback {

        public void onFullscreenExit() {
        }

        public void onVideoResource(MediaResource link) {
        }

        public void onUrlChanged(String currentUrl) {
        }

        public void onBackClicked() {
        }

        public void onFullscreenEnter() {
        }

    }

    /**
     * Unregisters listeners, detaches the registry, removes the bridge, stops and destroys the
     * WebView and drops references. webView and activity are null afterwards, so methods such as
     * pause, load or showLoading must not be called again.
     */
    public void destroy() {
        NotificationCenter.getInstance().unregister(IntAction.class, serviceListener);
        NotificationCenter.getInstance().unregister(VideoHolder.class, eventListener);

        if (chromeClient != null) {
            chromeClient.hideCustomViewIfShown();
        }

        if (webView != null) {
            if (resolver != null) { // probe removal code here
                resolver.detachFromWebView(webView);
            }
            webView.removeJavascriptInterface("appJavaHandler");
            stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }

        container = null;
        progressBar = null;
        pageCallback = null;
        activity = null;
        // Pending posts, such as the button update from cacheVideo, are discarded.
        mainHandler.removeCallbacksAndMessages(null);

    }

    /**
     * pauseTimers acts on all WebViews in the process, not only this one; resume() reverses both
     * calls.
     */
    public void pause() {
        webView.onPause();
        webView.pauseTimers();
    }

    public void resume() {
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Skipped when no real page is shown. Injects a script that sends the page URL and the root
     * element's outer HTML to appJavaHandler.debugOutputSource; serviceListener triggers it.
     */
    public void dumpHtmlSource() {
        Logger.info(TAG, "outputHtmlSource");
        if (TextUtils.isEmpty(currentUrl) || "about:blank".equals(currentUrl)) {
            Logger.warn(TAG, "no valid url to output");
            return;
        }

        String js = "javascript:(function(){";
        js += "var html = document.getElementsByTagName('html')[0];";
        js += "if(html)window.appJavaHandler.debugOutputSource(window.location.href, html.outerHTML);";
        js += "})()";
        webView.loadUrl(js);
    }

    public String getInputUrl() {
        return inputUrl;
    }

    /**
     * Returns whatever chromeClient.hideCustomViewIfShown() returns, and that call's effect on the
     * custom view happens as part of this query.
     */
    public boolean isCustomViewShowing() {
        return chromeClient.hideCustomViewIfShown();
    }

    /**
     * ProberRegistry created in initView and attached to the WebView with videoListener;
     * getPipeline hands it to page listeners and destroy() detaches it.
     */
    private ProberRegistry resolver;

    /**
     * Does nothing without a resolved video for currentUrl; otherwise starts the download flow and
     * logs the click event tagged with sourceTag.
     */
    public void startDownload() {
        Video video = getCurrentVideo();
        if (video == null) {
            return;
        }
        DownloadHelper.startDownloadFlow(activity, video, pageCallback, sourceTag);

        Bundle bundle = new Bundle();
        bundle.putString("download_from", sourceTag);
        EventTracker.logEvent("download_widget_click", bundle);
    }

    /**
     * resolver probes URLs synchronously from onLoadResource and resolveVideoFromPage; extractor
     * is driven with page progress, retry counts and nonces.
     */
    static class ExtractorPair {
        Prober resolver;
        PageListener extractor;

        public ExtractorPair(Prober resolver, PageListener extractor) {
            this.resolver = resolver;
            this.extractor = extractor;
        }
    }

    /**
     * Toolbar FrameLayouts found in findViews and given listeners in initView; setLayoutEnabled
     * keeps the forward button's state in line with canGoForward.
     */
    private FrameLayout backButton;

    private FrameLayout forwardButton;

    private FrameLayout refreshButton;

    private FrameLayout homeButton;
}
