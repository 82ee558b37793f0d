/*
 * Hosts the in-app web browser screen: a VideoBrowserHelper renders pages inside browserContainer,
 * while a title bar shows the current URL, a pending-download badge and an entry to the download
 * list. The helper is built in onActivityCreated, after onCreateView has found the views, and
 * bindListeners then wires the page callbacks, the download-list notification and the click
 * handlers. onResume and onPause forward to the helper, and onDestroy undoes the registration and
 * destroys it. Leaving the screen goes through the SearchListener obtained in onAttach, and
 * loadUrl is the entry point for new URLs.
 */
package com.vd.vshining.search.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.base.util.PreferenceUtils;
import app.util2.StatusBarUtils;
import app.ui.FeedbackDialogs;

import com.videodownloader.freevideodownloadhelper.R;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.manager.DownloadListChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.search.LazyFragment;
import com.vd.vshining.search.ListenerProvider;
import com.vd.vshining.search.SearchListener;
import com.vd.vshining.search.SearchLogger;
import com.vd.vshining.search.VideoBrowserHelper;
import com.vd.vshining.video.MediaResource;
import com.vd.widget.guideview.GuideBuilder;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;

public class BrowserFragment extends LazyFragment {

  /**
   * Obtained from the host in onAttach; used to open history and to leave this screen when the
   * browser has no page to go back to.
   */
  private SearchListener searchListener;
  private VideoBrowserHelper browser;
  /**
   * Compared with the helper's input URL on back presses; a match wipes the page and browsing data
   * before going back.
   */
  private String lastUrl = "";
  private RelativeLayout browserContainer;
  private EditText searchText;
  private FrameLayout downloadContainer;
  private TextView downloadCountView;
  /**
   * Kept so onDestroy can dismiss whichever rating or feedback dialog is still showing.
   */
  private AlertDialog ratingDialog, feedbackDialog;
  private ProgressBar progressBar;
  private RelativeLayout titleBar;
  private ImageView downloadIcon;

  /**
   * Main-thread handler, used to defer the first-run guide.
   */
  Handler handler = new Handler(Looper.getMainLooper());

  private void bindListeners() {
    // Paired with the unregister call in onDestroy; the listener refreshes the download badge
    // whenever the download list changes.
    NotificationCenter.getInstance().register(DownloadListChangedEvent.class, downloadListener);
    browser.setPageCallback(new VideoBrowserHelper.PageCallback() {
      @Override
      public void onFullscreenExit() {
        titleBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onVideoResource(MediaResource videoResource) {
        // The counter tops out at 1: the first detected video only raises 0 to 1, and each later
        // detection finds 1 and opens the rating dialog, whose rating then opens the feedback
        // dialog.
        int downloadCount = PreferenceUtils.getInt(getContext(), "download_count", 0);
        if (downloadCount < 1) {
          PreferenceUtils.putInt(getContext(), "download_count", downloadCount + 1);
        } else {
          ratingDialog = FeedbackDialogs.showRatingDialog(getActivity(), new FeedbackDialogs.RatingListener() {
            @Override
            public void onRated(float rate) {
              feedbackDialog = FeedbackDialogs.showFeedbackDialog(getActivity());
            }
          });

        }
      }

      @Override
      public void onUrlChanged(String url) {
        searchText.setText(url);
      }

      @Override
      public void onBackClicked() {
        browser.stopLoading();

        // When the helper's input URL equals lastUrl, the page is reset and browsing data cleared
        // before trying to go back.
        if (lastUrl != null && lastUrl.equals(browser.getInputUrl())) {
          browser.resetPage();
          browser.clearBrowsingData();
        }

        boolean canGoBack = browser.goBackIfPossible();

        // No history is left, so the page is wiped and control passes to the search listener.
        if (!canGoBack) {
          browser.clearBrowsingData();
          browser.resetPage();
          searchListener.goBack(3);
        }
      }

      @Override
      public void onFullscreenEnter() {
        titleBar.setVisibility(View.GONE);
      }
    });
    browser.setProgressBar(progressBar);

    downloadContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        BrowserFragment.this.startActivity(new Intent(BrowserFragment.this.context, DownloadActivity.class));
      }
    });

    searchText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Passes the field's current text to the listener's history view.
        searchListener.openHistory(searchText.getText().toString());
      }
    });
  }

  /**
   * The badge shows the pending-download count and hides itself at zero, e.g. 3 shows "3" and 0
   * hides it.
   */
  private void updateDownloadCount() {
    int count = DownloadManager.getInstance().getPendingCount();
    downloadCountView.setText(String.valueOf(count));
    downloadCountView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
  }

  private NotificationListener<DownloadListChangedEvent> downloadListener = new NotificationListener<DownloadListChangedEvent>() {
    @Override
    public void onNotify(DownloadListChangedEvent event) {
      updateDownloadCount();
    }
  };

  /**
   * Run from onResume so a privacy_mode change made elsewhere is applied when the screen returns;
   * both branches set the same five views plus the status bar, so each fully overrides the other.
   */
  private void applyPrivacyTheme() {
    if (PreferenceUtils.getBoolean(context, "privacy_mode", false)) {
      titleBar.setBackgroundColor(Color.parseColor("#6636DE"));
      downloadIcon.setImageResource(R.drawable.ic_download_privacy);
      searchText.setTextColor(Color.parseColor("#8A000000"));
      searchText.setHintTextColor(Color.parseColor("#8A000000"));
      searchText.setBackgroundResource(R.drawable.shape_search_text_privacy_bg);
      StatusBarUtils.setPurpleStatusBar(getActivity());
    } else {
      titleBar.setBackgroundColor(Color.parseColor("#ffffff"));
      downloadIcon.setImageResource(R.drawable.top_download_manager_icon);
      searchText.setTextColor(Color.parseColor("#FFABACB0"));
      searchText.setHintTextColor(Color.parseColor("#FFABACB0"));
      searchText.setBackgroundResource(R.drawable.shape_search_text_bg);
      StatusBarUtils.setWhiteStatusBar(getActivity());
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Open dialogs are dismissed so none outlives the fragment.
    if (feedbackDialog != null) {
      feedbackDialog.dismiss();
      feedbackDialog = null;
    }
    if (ratingDialog != null) {
      ratingDialog.dismiss();
      ratingDialog = null;
    }
    // Stops download-list events from reaching a destroyed fragment.
    NotificationCenter.getInstance().unregister(DownloadListChangedEvent.class, downloadListener);

    // Releases the helper, then drops references to the host listener and the inherited context.
    browser.destroy();
    searchListener = null;
    context = null;
  }

  @Override
  public void onPause() {
    super.onPause();
    browser.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resumes the helper and reapplies the theme, which may have changed while paused.
    browser.resume();

    applyPrivacyTheme();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    final View root = inflater.inflate(R.layout.fragment_search_web, container, false);
    browserContainer = root.findViewById(R.id.video_browser_layout);
    titleBar = root.findViewById(R.id.searchTitleLayout);
    downloadIcon = root.findViewById(R.id.iv_download);
    searchText = root.findViewById(R.id.search_text);
    downloadContainer = root.findViewById(R.id.search_download_manager);
    downloadCountView = root.findViewById(R.id.download_count);
    progressBar = root.findViewById(R.id.progress);

    // The guide appears only once: the flag defaults to true and is cleared right away, before the
    // delayed guide runs; the 100 ms post lets onCreateView return the root first.
    if (PreferenceUtils.getBoolean(getActivity().getApplicationContext(), "guide_oneclick", true)) {
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showGuide(root);
        }
      }, 100);

      PreferenceUtils.putBoolean(getActivity().getApplication(), "guide_oneclick", false);
    }

    return root;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Precondition: the host context implements ListenerProvider and returns a non-null listener;
    // otherwise attaching fails with an exception.
    ListenerProvider listenerProvider = (ListenerProvider) context;
    if (listenerProvider == null) {
      throw new NullPointerException("activity must implements ISearchHandle");
    }

    this.searchListener = listenerProvider.createListener();
    if (this.searchListener == null) {
      throw new NullPointerException("ISearchListener can not be null");
    }
  }

  public void loadUrl(String url, boolean urlHasSuffix, String referer) {

    if ((url.startsWith("http://") || url.startsWith("https://")) && !url.endsWith("/") && !urlHasSuffix && !url.contains("?")) {
      url = url + "/";
    }

    // 搜索动作 用户手动输入URL 默认页面恢复到初始
    browser.resetPage();
    searchText.setText(url);
    browser.load(url);

    // 记录访问URL
    SearchLogger.logSearchVisit(url, referer);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Created here rather than in onCreateView; bindListeners needs both the helper and the views,
    // so this order must hold. The context is cast to Activity.
    browser = new VideoBrowserHelper((Activity) context, R.layout.video_browser, browserContainer, "search");
    updateDownloadCount();
    bindListeners();
    StatusBarUtils.setWhiteStatusBar(getActivity());
  }

  /**
   * Navigates back when possible and reports whether it did; it also returns false before
   * onActivityCreated has created the helper.
   */
  public boolean canGoBack() {
    if (browser != null) {
      return browser.goBackIfPossible();
    }
    return false;
  }

  /**
   * Highlights the view with id fab inside the given root with the guide overlay, so that view
   * must exist in the layout passed in.
   */
  public void showGuide(View view) {

    GuideBuilder builder = new GuideBuilder();

    builder.setTargetView(view.findViewById(R.id.fab));
    builder.setAlpha(150);
    builder.setHighlightStyle(1);
    builder.setHighlightCorner(20);
    builder.setHighlightPadding(20);
    builder.addComponent(new com.vd.widget.guideview.component.GuideComponent());
    builder.createGuide().show(getActivity());
  }

}
