/*
 * Runs a keyword video search in an off-screen WebView and turns the results page into SearchItem
 * objects. load builds a URL from the learned host, the search path, a site filter and the keyword
 * with a start offset. When the page finishes, search.js is injected and window.parseSearchHtml is
 * called, and the script reports back through the local_search bridge. JsBridge.post parses the
 * JSON, decodes thumbnails and posts the items to the main thread, where the listener receives
 * them with the page index and mIndex advances for loadMore. Errors reach the listener through
 * notifyError or directly from onPageFinished.
 */
package com.vd.vshining.search.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.Logger;
import app.util2.SslErrorDialog;

import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoSourceCatalog;
import com.vd.vshining.video.asset.JsInjector;
import com.briteria.common.SafeProguard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSource implements SafeProguard {

  /**
   * js错误码
   */
  public static final int ERROR_VERIFICATION = -1;
  /**
   * -2 is also reported when the bridge's JSON cannot be parsed.
   */
  public static final int ERROR_SRG_NODE = -2;
  public static final int ERROR_CHILDREN_NODE = -3;


  /**
   * 页面加载出错：-4
   */
  public static final int ERROR_URL_NULL = -4;

  private static final String TAG = "SearchSource";
  /**
   * Results per page; the start offset is the page index times this.
   */
  private static final int MAX_COUNT = 10;
  private static final int MAX_COUNT_NON_GP = 20;
  private static final int NO_ERROR = 0;
  private static final String SEARCH_DEFAULT_HOST = "https://www.google.com.hk";
  private static final String SEARCH_HEAD = "/search?tbm=vid&safe=off&cad=h&q=";
  private static final String SEARCH_HEAD_YOU = "/search?tbm=vid&safe=off&num=20&q=";

  private WebView mWebView;
  private SearchSourceListener mListener;
  private Context mContext;
  private Handler mHandler = new Handler(Looper.getMainLooper());
  private String mSearchJs;
  private String mKeyword;
  private int mIndex;
  private int mMaxCount = MAX_COUNT;
  private String mDynamicsHost = SEARCH_DEFAULT_HOST; // 内部动态Host
  private String mCurrUrl;
  private String mLoadUrl;
  /**
   * Last finished URL, reported along with errors from failRunnable.
   */
  private String mPageFinishUrl = "";
  private String mRequestSite = "";
  private String mSearchHead = SEARCH_HEAD;
  /**
   * Last JSON from the bridge; identical repeats are dropped, and each new keyword load clears it.
   */
  private String mCacheData;
  /**
   * Reset in onPageStarted, set by onReceivedError, read in onPageFinished.
   */
  private int mResponseCode;
  /**
   * Reported when failRunnable runs; notifyError overwrites it.
   */
  private int mErrorCode = ERROR_VERIFICATION;
  /**
   * True from load until results or an error are delivered; loadMore does nothing meanwhile.
   */
  private boolean isLoad = false;


  public SearchSource(Context context) {
    this.mContext = context;
    mWebView = new WebView(context);
    initWebView();
  }

  public void setSearchSourceListener(SearchSourceListener listener) {
    mListener = listener;
  }

  private void initWebView() {

    try {
      // If reading fails, the error is logged and mSearchJs stays null.
      mSearchJs = JsInjector.loadJs(mContext, "search.js");
    } catch (Exception e) {
      Logger.logError(e);
    }

    mWebView.setWebViewClient(new WebViewClient() {

      @Override
      public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
        mResponseCode = NO_ERROR;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        synchronized (SearchSource.class) {
          // && binds tighter than ||: the script runs when the URL is non-null and no error was
          // recorded, or whenever no listener is set; otherwise the listener gets ERROR_URL_NULL.
          // search.js is injected before parseSearchHtml is called.
          if (url != null && mResponseCode == NO_ERROR || mListener == null) {
            mPageFinishUrl = url;
            Logger.logDebug("onPageFinished", "onPageFinished : %d", System.currentTimeMillis());
            view.loadUrl("javascript: " + mSearchJs);
            view.loadUrl("javascript:window.parseSearchHtml();");
          } else {
            mListener.onSearchError(ERROR_URL_NULL, url);
          }

          // The finished URL feeds the host learned for later searches.
          updateDynamicsHost(url, NO_ERROR);
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mResponseCode = errorCode;
      }

      @Override
      public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SslErrorDialog.showSslErrorDialog(mContext, view, handler, error);
      }
    });
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Exposes JsBridge to page scripts as window.local_search.
    mWebView.addJavascriptInterface(new JsBridge(), "local_search");
  }

  /**
   * Pulls a thumbnail from raw HTML by result position: after the key "vidthumbN", (N one-based)
   * it skips to the next comma and returns the text up to the next quote. E.g. index 0 with text
   * "vidthumb1",a,b" yields b. Returns null if any marker is missing.
   */
  private String extractThumbUrl(int videoIndex, String html) {
    String key = "\"vidthumb" + (videoIndex + 1) + "\",";

    int keyIndex = html.indexOf(key);
    if (keyIndex < 0) {
      return null;
    }

    html = html.substring(keyIndex + key.length());
    // fetch start character
    int commaIndex = html.indexOf(',');
    if (commaIndex < 0) {
      return null;
    }

    html = html.substring(commaIndex + 1);
    // fetch end character
    int quoteIndex = html.indexOf('"');
    if (quoteIndex < 0) {
      return null;
    }

    return html.substring(0, quoteIndex);
  }

  private final class JsBridge {

    /**
     * Called by the page script off the main thread, so results reach the listener through
     * mHandler.
     */
    @JavascriptInterface
    public void post(String url, String json, String html, String class_attr) {

      if (json.equals(mCacheData)) {
        return;
      }
      mCacheData = json;

      JSONArray array;
      try {
        array = new JSONArray(json);
        final List<SearchItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
          JSONObject object = array.getJSONObject(i);
          SearchItem searchItem = new SearchItem();
          searchItem.setTitle(object.optString("title"));
          String videoUrl = object.optString("url");
          searchItem.setUrl(videoUrl);

          searchItem.setDurText(object.optString("durText"));
          searchItem.setDurTime(object.optString("durTime"));
          searchItem.setPostText(object.optString("postText"));
          searchItem.setPostTime(object.optString("postTime"));

          String thumbPath = object.optString("icon");
          // A GIF placeholder icon is replaced with the thumbnail found in the page HTML for the
          // same position; that lookup can return null.
          if (thumbPath != null && thumbPath.contains("image/gif")) {
            thumbPath = extractThumbUrl(i, html);
          }

          // Text after the first comma is treated as Base64 image data; images under 10 pixels in
          // width or height are discarded, leaving a null thumbnail.
          if (thumbPath != null && thumbPath.contains(",")) {
            String thumbnail = thumbPath.substring(thumbPath.indexOf(',') + 1);
            Bitmap bitmap = string2Bitmap(thumbnail);

            if (bitmap != null && (bitmap.getWidth() < 10 || bitmap.getHeight() < 10)) {
              bitmap = null;
            }
            searchItem.setThumbnail(bitmap);
          }

          // For any class_attr other than this literal, the site name is the host suffix up to its
          // first dot, e.g. a suffix name.com gives name; a lookup exception only skips the name.
          if (!"_o6m".equals(class_attr)) {
            try {
              String hostSuffix = VideoSource.guessSourceFromURLBySuffix(videoUrl).getHostSuffix();
              int dotIndex = hostSuffix.indexOf('.');
              if (dotIndex > 0) {
                searchItem.setSiteName(hostSuffix.substring(0, dotIndex));
              }
            } catch (Exception e) {
              Logger.logError(e);
            }
          }

          items.add(searchItem);
        }
        // Delivery, the isLoad reset and the index bump all happen on the main thread; with no
        // listener the index stays put.
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (mListener != null) {
              isLoad = false;
              mListener.onSearchResult(mIndex, items);
              mIndex++;
            }
          }
        });
      } catch (JSONException e) {
        Logger.logError(e);
        notifyError(ERROR_SRG_NODE);
      }
    }

    @JavascriptInterface
    public void error(int code) {
      notifyError(code);
    }
  }

  /**
   * The code is stored in a shared field before posting, so if two errors arrive before the
   * runnable runs, both report the later code.
   */
  private void notifyError(int code) {
    mErrorCode = code;
    mHandler.post(failRunnable);
  }

  Runnable failRunnable = new Runnable() {
    @Override
    public void run() {
      isLoad = false;
      if (mListener != null) {
        mListener.onSearchError(mErrorCode, mPageFinishUrl);
      }
    }
  };

  /**
   * Null URLs change nothing. A URL under the current non-default host keeps it, a URL under the
   * default host that contains the search path sets the host to everything before that path, and
   * any other URL resets it to the default. E.g. the default host followed by /p and the search
   * path gives the default host plus /p.
   */
  private void updateDynamicsHost(String url, int errorCode) {
    if (url != null) {
      if (!mDynamicsHost.equals(SEARCH_DEFAULT_HOST) && url.startsWith(mDynamicsHost)) {
        return;
      }

      if (url.startsWith(SEARCH_DEFAULT_HOST) && errorCode == NO_ERROR) {
        int headIndex = url.indexOf(mSearchHead);
        if (headIndex < 0) {
          return;
        }
        mDynamicsHost = url.substring(0, headIndex);
        return;
      }
      mDynamicsHost = SEARCH_DEFAULT_HOST;
    }
  }

  /**
   * Detaches the bridge and client before destroying; clearing mListener makes queued runnables
   * skip their callbacks.
   */
  public void destroy() {
    if (mWebView != null) {
      mWebView.stopLoading();
      mWebView.removeAllViews();
      mWebView.removeJavascriptInterface("local_search");
      mWebView.setWebViewClient(null);
      mWebView.destroy();
      mWebView = null;
    }
    mListener = null;
    mContext = null;
  }

  public void load(String keyword) {
    mCacheData = null;

    final String sites = VideoSourceCatalog.buildSiteQuery(null);
    mRequestSite = sites;

    // The site query sits before the keyword, which load(String, int, String) appends with the
    // start offset; the URL is kept in mLoadUrl for filter.
    mLoadUrl = mDynamicsHost + mSearchHead + sites;
    load(keyword, 0, mLoadUrl);
  }

  public void load(String keyword, VideoSource source) {
    mCacheData = null;

    final String sites = VideoSourceCatalog.buildSiteQuery(source);
    mRequestSite = sites;

    mLoadUrl = mDynamicsHost + mSearchHead + sites;
    load(keyword, 0, mLoadUrl);
  }

  /**
   * Relies on an earlier load for mKeyword; true repeats the site-filtered URL, false searches
   * without the site query, and both restart at page 0.
   */
  public void filter(boolean load) {
    if (load) {
      load(mKeyword, 0, mLoadUrl);
    } else {
      mRequestSite = "";
      load(mKeyword, 0, mDynamicsHost + mSearchHead);
    }
  }

  public void load(String keyword, int index, String url) {
    // Any page in progress is stopped before the new one starts.
    stopLoading();
    mKeyword = keyword;
    isLoad = true;
    mIndex = index;

    // The offset is the page index times MAX_COUNT, e.g. index 2 appends &start=20.
    final String query = keyword + "&start=" + (mIndex * mMaxCount);
    StringBuilder builder = new StringBuilder();

    mCurrUrl = url;
    builder.append(url);
    builder.append(query);
    mWebView.loadUrl(builder.toString());
  }

  public void loadMore() {
    if (isLoad) {
      return;
    }
    // Continues with mIndex, already advanced by the last delivery, e.g. after page 0 arrives it
    // loads &start=10 from mCurrUrl.
    load(mKeyword, mIndex, mCurrUrl);
  }

  public void stopLoading() {
    if (mWebView != null) {
      mWebView.stopLoading();
    }
  }

  /**
   * Returns null when the text is not valid Base64 or the bytes are not a decodable image.
   */
  public Bitmap string2Bitmap(String base64) {
    Bitmap bitmap = null;
    try {
      byte[] byteArray = Base64.decode(base64, Base64.DEFAULT);
      bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    } catch (Exception e) {
      Logger.logError(e);
    }
    return bitmap;
  }

}
