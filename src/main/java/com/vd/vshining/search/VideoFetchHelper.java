/*
 * Drives a single offscreen WebView that loads a page and tries to pull a playable video out of
 * it, reporting the outcome to the caller's callback. load() releases any previous WebView, builds
 * a new one, picks a user agent from the guessed source and starts loading. The web view client,
 * the chrome listener, the injected JavaScript bridge and the prober registry's result listener
 * all write probe outcomes into the shared ProbeCache keyed by URL, and call finishProbe.
 * finishProbe resolves the entry cached under lastUrl, fetching stream addresses on a background
 * task when none are known yet. Delivery then hops to the main thread, invokes the callback at
 * most once and releases the WebView.
 */
package com.vd.vshining.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vd.base.utils.AppUtils;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoMeta;
import com.vd.vshining.video.VideoResultListener;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoStreamUriGetterRegistry;
import com.vd.vshining.video.asset.JsBridge;
import com.vd.vshining.video.asset.PageListener;
import com.vd.vshining.video.asset.ProbeCache;
import com.vd.vshining.video.asset.ProbeResult;
import com.vd.vshining.video.asset.Prober;
import com.vd.vshining.video.asset.ProberRegistry;
import com.vd.vshining.video.asset.ProberFactory;
import com.vd.widget.EnhancedChromeClient;
import com.vd.widget.EnhancedChromeClient.ChromeClientListener;
import com.vd.widget.VideoEnabledWebView;

import com.briteria.wink.util.ObjectUtils;

import app.util2.TaskExecutor;
import app.util.Logger;
import app.common.base.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoFetchHelper {
    private VideoEnabledWebView webView;
    private EnhancedChromeClient chromeClient;
    private ProberRegistry proberRegistry;

    /**
     * The URL passed to load(); release() clears it and onReceivedError compares failing URLs
     * against it.
     */
    private String targetUrl = "";
    /**
     * Guessed from the URL suffix; it chooses the user agent in load() and which prober and
     * listener getSourceHolder builds, and is re-guessed for each new page in onLoadResource.
     */
    private VideoSource source = VideoSource.instagram;
    /**
     * Probe results per URL, shared by every callback below. Nothing in this class clears it, so
     * entries outlive individual load() calls on the singleton.
     */
    private final ProbeCache results = new ProbeCache();
    /**
     * Set by onPageFinished for any non-blank page. The JavaScript onLoad hook stops acting once
     * it is true, and onReceivedTitle acts only after it is true; nothing here sets it back to
     * false.
     */
    private boolean pageFinished = false;

    /**
     * WebView URL last recorded by onLoadResource; isNewPage compares against it and
     * finishProbe(true) resolves the result cached under it.
     */
    private String lastUrl = null;

    /**
     * One prober and page listener pair per VideoSource, created lazily by getSourceHolder.
     */
    private Map<VideoSource, SourceHolder> sourceCache = new HashMap<>();

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private Context appContext;

    /**
     * Set by load() and cleared after one delivery or by release(), so each load reports at most
     * once.
     */
    private VideoFetchCallback pendingCallback = null;

    /**
     * onFailed gets -1 on most failure paths, or the stream getter's return code, which is 0 when
     * the getter reported success but added no resources.
     */
    public interface VideoFetchCallback {
        void onVideoFound(Video video);
        void onFailed(int err);
    }

    private VideoFetchHelper() {
        appContext = AppUtils.getInstance().getContext();
    }

    public static VideoFetchHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder-class idiom: the instance is built on the first getInstance() call, and class
     * initialisation makes that creation happen once.
     */
    private static class InstanceHolder {
        private static VideoFetchHelper instance = new VideoFetchHelper();
    }

    /**
     * 缓存中的 Source
     */
    static class SourceHolder {
        Prober sniffer;
        PageListener interceptor;

        public SourceHolder(Prober sniffer, PageListener interceptor) {
            this.sniffer = sniffer;
            this.interceptor = interceptor;
        }
    }

    /**
     * Returns the cached holder or builds one through ProberFactory. If creation throws, nothing
     * is cached and null is returned, so a later call tries again; callers must handle null.
     */
    private SourceHolder getSourceHolder(VideoSource source) {
        SourceHolder holder = sourceCache.get(source);
        if (holder != null) {
            return holder;
        }

        // 创建之
        try {
            Prober sniffer = ProberFactory.getInstance().createProber(appContext, this.source);
            PageListener interceptor = ProberFactory.getInstance().createListener(appContext.getApplicationContext(), this.source, proberRegistry);
            holder = new SourceHolder(sniffer, interceptor);
            sourceCache.put(source, holder);
        } catch (Exception ignored) {
        }

        return holder;
    }

    /**
     * Asks the current source's page listener to re-examine the loaded page by reporting progress
     * 0. It does nothing when no holder exists or the WebView has no URL, and it logs exceptions
     * instead of propagating them.
     */
    private void probePage(WebView webView, int retryCount) {
        try {
            SourceHolder holder = getSourceHolder(source);
            if (holder == null) {
                return;
            }
            PageListener pageListener = holder.interceptor;
            if (pageListener != null && !TextUtils.isEmpty(webView.getUrl())) {
                pageListener.onPageProgress(webView, webView.getUrl(), 0);
            }
        } catch (Exception err) {
            Logger.logException(err);
        }

    }

    /**
     * Wraps a video found by the direct-URL check in a successful ProbeResult under its
     * resInfoUrl. finishProbe then resolves whatever is cached under lastUrl.
     */
    private void storeVideo(Video video) {
        VideoMeta meta = new VideoMeta(VideoSource.unknown);
        meta.video = video;
        ProbeResult result = ProbeResult.success(meta);
        results.put(video.resInfoUrl, video.getTitle(), result);
        finishProbe(true);
    }

    // 通知最终结果
    private void deliverResult(Video video, int err) {
        // Callers include the TaskExecutor job in fetchStreams and WebView callback threads; the
        // callback and release() must run on the main thread, so other threads post instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyCallback(video, err);
        } else {
            // 放到主线程
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    notifyCallback(video, err);
                }
            };
            mainHandler.post(callback);
        }
    }

    /**
     * Looks up the cached result for url. An absent or unresolved entry reports failure -1. A
     * resolved one gets a Video built from its meta if needed; with resources it is delivered at
     * once, without them a second, asynchronous stream lookup runs.
     */
    private void resolveVideo(String url) {
        ProbeResult result = results.get(url);
        if (!ProbeResult.isNone(result) && result.isResolved()) {
            // 显示视频
            VideoMeta meta = result.meta;
            if (meta.video == null) {
                meta.video = VideoMeta.toVideo(meta);
            }

            Video video = meta.video;
            if (CollectionUtils.isEmpty(video.resources)) {
                // 当前还没会获取到流地址
                // 需要二次解析的播放地址，在这里实现
                fetchStreams(video);
            } else {
                // 通知接收者
                deliverResult(video, -1);
            }

        } else {
            deliverResult(null, -1);
        }
    }

    private void finishProbe(boolean success) {
        if (success) {
            resolveVideo(lastUrl);
        } else {
            // 通知接收者
            deliverResult(null, -1);
        }
    }

    // 只更新 lastUrl
    private void updateCurrentUrl(WebView webView) {
        lastUrl = webView.getUrl();
    }

    /**
     * Runs on a TaskExecutor thread because the getter may do network work. The getter fills
     * video.resources and returns a code; only code 0 with at least one resource counts as
     * success. For example, a return of 0 with an empty list reports onFailed(0), and any
     * exception reports -1.
     */
    private void fetchStreams(Video video) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int err = VideoStreamUriGetterRegistry.getInstance().createGetter(appContext, video.getSource()).fetchVideoStreams(video);

                    if (err != 0 || CollectionUtils.isEmpty(video.resources)) {
                        deliverResult(null, err);
                    } else {
                        deliverResult(video, -1);
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                    deliverResult(null, -1);
                }
            }
        });
    }

    /**
     * Calls whichever callback method fits and clears the callback, then always releases the
     * WebView. Later finishProbe calls for the same page therefore reach release() with a null
     * webView and return early.
     */
    private void notifyCallback(Video video, int err) {
        if (pendingCallback != null) {
            if (video == null) {
                pendingCallback.onFailed(err);
            } else {
                pendingCallback.onVideoFound(video);
            }
            pendingCallback = null;
        }
        release();
    }

    /**
     * Removing the interface first keeps a single "appJavaHandler" binding per WebView. The
     * javascript: URL then sets window.onload to call back into onLoad with the page address.
     */
    private void injectProbeScript() {
        webView.removeJavascriptInterface("appJavaHandler");
        webView.addJavascriptInterface(new JsBridge() {
            @Override
            @JavascriptInterface
            public void onLoad(String url) {
                // Methods annotated with @JavascriptInterface run on a WebView background thread,
                // not the main thread.
                super.onLoad(url);
                // After onPageFinished has fired, retries are driven from there and from
                // onReceivedTitle instead.
                if (pageFinished) {
                    return;
                }
                ProbeResult result = results.get(url);
                Logger.log("VideoFetchHelper", "ProbeResult: %s for url: %s", result, url);
                if (result != null && result.isRetry()) {
                    probePage(webView, result.retryCount);
                }
            }
        }, "appJavaHandler");

        String inject = "javascript:(function() { \n" +
                "        window.onload = function() {\n" +
                "            appJavaHandler.onLoad(window.location.href);\n" +
                "        };\n" +
                "    })()\n";

        webView.loadUrl(inject);
    }

    /**
     * Does nothing when no WebView exists. It drops the pending callback without notifying it,
     * then stops and destroys the WebView. pauseTimers affects every WebView in the process, which
     * is why createWebView calls resumeTimers.
     */
    public void release() {
        if (webView == null) {
            return;
        }

        targetUrl = "";
        pendingCallback = null;
        stopLoading();

        webView.clearHistory();
        webView.clearCache(true);
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.pauseTimers();
        webView.destroy();

        webView = null;
    }

    /**
     * 加载地址
     */
    public void load(String url, VideoFetchCallback callback) {
        // Any earlier load is abandoned here, and its callback is never called.
        release();
        createWebView();

        targetUrl = url;
        source = VideoSource.guessSourceFromURLBySuffix(targetUrl);
        String userAgentString;

        if (source == VideoSource.facebook) {
            userAgentString ="Mozilla/5.0 (Linux; Android 6; MI 5 Build/PKQ1.181121.001; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/76.0.3809.111 Mobile Safari/537.36";
        } else {
            userAgentString = WebSettings.getDefaultUserAgent(appContext);
        }

        webView.getSettings().setUserAgentString(userAgentString);

        // release() already cleared pendingCallback, so a null callback means this load reports to
        // nobody.
        if (callback != null) {
            pendingCallback = callback;
        }
        webView.loadUrl(url);
    }

    /**
     * True when the WebView's current URL differs from lastUrl, which onLoadResource uses to
     * detect that a new page started.
     */
    public boolean isNewPage(WebView webView) {
        return !ObjectUtils.equals(webView.getUrl(), lastUrl);
    }

    /**
     * Runs the probing as the page and its resources load; every path that finds or fails a video
     * ends in finishProbe.
     */
    class VideoWebViewClient extends WebViewClient {

        /**
         * Whether each loaded resource URL is passed to the prober. It is reset for each new page,
         * cleared once the page already has a cached result, and set to result.pinned after a find
         * so pinned results keep probing.
         */
        boolean needsProbe = true;

        private VideoWebViewClient() {
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends form data without asking, since there is no user to confirm.
            resend.sendToTarget();
        }

        /**
         * For each new page it records lastUrl and re-guesses source; probing applies only to
         * known sources, and a cached result for the page either stops probing or finishes at once
         * when it is found.
         */
        @Override
        @SuppressLint("RestrictedApi")
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            boolean sourceChanged = false;

            if (isNewPage(view)) {
                updateCurrentUrl(view);

                // 重新获取页面的 source
                source = VideoSource.guessSourceFromURLBySuffix(lastUrl);
                // True only on the first resource of a new page whose source is recognised; it
                // triggers the one-time probe of the page URL below.
                sourceChanged = source != VideoSource.unknown;

                needsProbe = source != VideoSource.unknown;

                ProbeResult pageResult = results.get(lastUrl);
                if (pageResult != null) {
                    needsProbe = ProbeResult.isNone(pageResult);
                    if (pageResult.isFound()) {
                        finishProbe(true);
                    }
                }
            }

            SourceHolder holder = getSourceHolder(source);
            Prober prober = null;
            if (holder != null) {
                prober = holder.sniffer;
            }

            if (prober == null) {
                return;
            }

            // Probes the page address itself once per new page. A non-empty result is cached and
            // switches off per-resource probing, and finishes the fetch if found.
            if (sourceChanged) {
                // 每重新拉取页面，都进行一次检测
                String pageUrl = view.getUrl();
                ProbeResult pageResult = results.get(pageUrl);
                ProbeResult metaPage = null;
                if (ProbeResult.isNone(pageResult)) {
                    try {
                        metaPage = prober.probe(pageUrl);
                    } catch (Exception ignored) {
                        Logger.logException(ignored);
                    }

                    if (!ProbeResult.isNone(metaPage)) {
                        results.put(pageUrl, view.getTitle(), metaPage);
                        needsProbe = false;

                        if (metaPage.isFound()) {
                            finishProbe(true);
                        }
                    }
                } else {
                    needsProbe = false;
                    // 刚进入时，可能已经捕捉到页面上的
                    if (pageResult.isFound()) {
                        finishProbe(true);
                    }
                }
            }

            // Each resource URL is probed, but the result is cached under the page URL, so later
            // lookups by page find it.
            if (needsProbe) {
                ProbeResult result = null;
                try {
                    result = prober.probe(url);
                } catch (Exception ignored) {
                    Logger.logException(ignored);
                }

                if (!ProbeResult.isNone(result)) {
                    results.put(view.getUrl(), view.getTitle(), result);

                    // 如果找到，那么不必检测了
                    if (result.isFound()) {
                        needsProbe = result.pinned;
                        finishProbe(true);
                    }
                }
            }

        }

        /**
         * The blank page is skipped so that it never marks pageFinished. A resolved result
         * finishes at once; otherwise the URL is checked for pointing straight at a media file.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if ("about:blank".equals(url)) {
                return;
            }

            pageFinished = true;

            ProbeResult result = results.get(url);
            if (result != null && result.isResolved()) {
                finishProbe(true);
            } else {
                // 尝试直接解析
                WebHistoryUtil.probeDirectUrl(appContext, url, new WebHistoryUtil.VideoResultCallback() {
                    @Override
                    public void onVideoResolved(Video video) {
                        // 直接识别了
                        if (video != null) {
                            storeVideo(video);
                        } else {
                            // When the URL is not direct media, a retryable cached result triggers
                            // one more page probe, posted because WebView calls must happen on the
                            // main thread.
                            if (result != null && result.isRetry()) {
                                // 检查下它可不可重试
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        probePage(view, result.retryCount);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (failingUrl.equals(targetUrl)) {
                lastUrl = targetUrl;
            }
            // Every reported error ends the fetch with failure -1.
            finishProbe(false);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return null;
        }

        /**
         * http and https links stay inside this WebView, except links ending in .apk, which are
         * swallowed. about:blank is loaded too, and every other scheme is blocked by returning
         * true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Logger.d("VideoFetchHelper", "shouldOverrideUrlLoading url=%s", url);
            if ((url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(url.toLowerCase());
                if ("apk".equals(ext)) {
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            if ("about:blank".equals(url.toLowerCase())) {
                view.loadUrl(url);
            }

            return true;
        }
    }

    /**
     * Builds a fresh WebView for each load. The fixed 600 by 400 measure and layout give the
     * offscreen view a size so pages lay out without being attached to a window. A new
     * ProberRegistry reports to sniffListener, and the bridge script is injected last.
     */
    public void createWebView() {
        webView = new VideoEnabledWebView(appContext);
        webView.resumeTimers();
        chromeClient = new EnhancedChromeClient(appContext, chromeListener);

        webView.measure(600, 400);
        webView.layout(0, 0, 600, 400);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        proberRegistry = ProberRegistry.createDefault();

        proberRegistry.attachToWebView(webView, sniffListener);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new VideoWebViewClient());

        injectProbeScript();
    }

    public void stopLoading() {
        try {
            webView.stopLoading();
        } catch (Exception ignored) {
            Logger.logException(ignored);
        }
    }

    /**
     * Results from the prober registry only count for URLs that already have a cached entry. A
     * found video is attached to the cached meta, inheriting its vid when it has none. force401
     * stores a failure result instead of a success.
     */
    private VideoResultListener sniffListener = new VideoResultListener() {
        @Override
        public void onVideoResult(String url, Video video, boolean usingDefault, boolean rpcReturned, boolean force401) {

            ProbeResult result = results.get(url);
            if (ProbeResult.isNone(result)) {
                return;
            }

            if (video != null) {
                if (TextUtils.isEmpty(video.vid) && !TextUtils.isEmpty(result.meta.vid)) {
                    video.vid = result.meta.vid;
                }

                VideoMeta meta = result.meta;
                meta.video = video;
                ProbeResult newResult = force401 ? ProbeResult.failure(meta):ProbeResult.success(meta);
                results.put(url, video.title, newResult);
            } else {
                // With no video and no usingDefault fallback, the fetch fails immediately;
                // otherwise the existing meta is kept as a success.
                if (!usingDefault) {
                    // 没有找到的话，没必要再做下去
                    finishProbe(false);
                    return;
                }

                VideoMeta meta = result.meta;
                ProbeResult newResult = force401 ? ProbeResult.failure(meta):ProbeResult.success(meta);
                results.put(url, result.meta.title, newResult);
            }

            finishProbe(true);
        }
    };

    /**
     * Last progress value seen, so repeated reports of the same value are ignored.
     */
    int progress = -1;
    private ChromeClientListener chromeListener = new ChromeClientListener() {
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        }

        @Override
        public void onHideCustomView() {

        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // A null webView means release() already ran, so late callbacks are dropped.
            if (progress != newProgress && VideoFetchHelper.this.webView != null) {
                progress = newProgress;
                if (newProgress == 100) {
                    // 检查页面是否需要重试，一次性的
                    String url = webView.getUrl();
                    ProbeResult result = results.get(url);
                    if (result != null && result.isRetry()) {
                        probePage(webView, result.retryCount);
                    }
                }
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return false;
        }

        @Override
        public void onConsoleMessage(ConsoleMessage message) {
        }

        // Once the page has finished, a title change is another chance to retry a page whose
        // cached result asks for it.
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            if (!pageFinished) {
                return;
            }

            String url = webView.getUrl();

            ProbeResult result = results.get(url);
            if (result != null && result.isRetry()) {
                probePage(webView, result.retryCount);
            }
        }
    };
}
