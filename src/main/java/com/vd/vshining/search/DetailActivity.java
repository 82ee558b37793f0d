/*
 * Hosts an in-app web browser for the URL passed in the launching intent, with a title bar that
 * shows the current URL and a badge counting pending downloads. onCreate binds the views and
 * requests storage permission if it is not yet granted. It then builds the VideoBrowserHelper,
 * wires its page callback and loads the URL. The callback keeps the title bar in step with URL and
 * fullscreen changes, and uses a stored counter to decide when each detected video resource brings
 * up a rating dialog. Back navigation walks the page history before clearing browsing data and
 * closing, and the theme is reapplied on every resume.
 */
package com.vd.vshining.search;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.ClickGuardActivity;
import app.ui.FeedbackDialogs;
import app.util2.StatusBarUtils;
import app.util.Logger;
import app.common.base.util.PreferenceUtils;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.manager.DownloadListChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.video.MediaResource;
import com.vd.widget.guideview.GuideBuilder;
import com.vd.widget.guideview.component.GuideComponent;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;

public class DetailActivity extends ClickGuardActivity {

    /**
     * Shows the current page URL; it is filled from the intent and by onUrlChanged, and tapping it
     * opens the search screen with its text.
     */
    private EditText searchInput;
    /**
     * Hidden while the page is fullscreen and recolored by applyTheme.
     */
    private RelativeLayout searchTitleLayout;
    private ProgressBar progressBar;
    private FrameLayout downloadManagerButton;
    private ImageView downloadIcon;
    /**
     * Badge for the pending download count, hidden when that count is zero.
     */
    private TextView downloadCountView;
    private VideoBrowserHelper searchController;
    /**
     * Both dialog references are kept only so onDestroy can dismiss whatever is still open; each
     * new dialog replaces the previous reference.
     */
    private AlertDialog ratingDialog;
    private AlertDialog feedbackDialog;
    /**
     * Bound to the main looper so the delayed guide runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The URL travels in the "url" extra that handleIntent reads; an empty or missing URL leaves
     * the page unloaded.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }


    /**
     * Registered in handleIntent only once a URL is present, and unregistered in onDestroy.
     */
    private NotificationListener<DownloadListChangedEvent> downloadListener = new NotificationListener<DownloadListChangedEvent>() {
        @Override
        public void onNotify(DownloadListChangedEvent event) {
            updateDownloadCount();
        }
    };

    /**
     * Handed to the helper in setListeners, so none of these methods fire before that call.
     */
    VideoBrowserHelper.PageCallback searchCallback = new VideoBrowserHelper.PageCallback() {

        @Override
        public void onFullscreenExit() {
            searchTitleLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onUrlChanged(String url) {
            // Keeps the title field matching the page as navigation moves between URLs.
            searchInput.setText(url);
        }

        @Override
        public void onBackClicked() {
            // Any load in progress is stopped before choosing between going back in history and
            // closing.
            searchController.stopLoading();
            if (searchController.goBackIfPossible()) {
                return;
            }
            // With no history left, browsing data is cleared before finishing, the same way
            // onBackPressed leaves.
            searchController.clearBrowsingData();
            finish();
        }

        @Override
        public void onFullscreenEnter() {
            searchTitleLayout.setVisibility(View.GONE);
        }

        @Override
        public void onVideoResource(MediaResource resource) {
            // The rating dialog is shown from the second download on
            int count = PreferenceUtils.getInt(DetailActivity.this, "download_count", 0);
            // The stored count only rises from 0 to 1: the first resource stores 1 and shows
            // nothing, and with 1 stored every later resource shows the rating dialog while the
            // count stays at 1.
            if (count < 1) {
                PreferenceUtils.putInt(DetailActivity.this, "download_count", 1 + count);
            } else {
                ratingDialog = FeedbackDialogs.showRatingDialog(DetailActivity.this, new FeedbackDialogs.RatingListener() {
                    @Override
                    public void onRated(float rating) {
                        // Any rating leads on to the feedback dialog; the rating value itself is
                        // not used here.
                        feedbackDialog = FeedbackDialogs.showFeedbackDialog(DetailActivity.this);
                    }
                });
            }
        }
    };

    private void search(String url) {
        searchController.load(url);
    }

    /**
     * Needs createSearchController and bindViews to have run, since it hands the callback and
     * progress bar to the helper.
     */
    private void setListeners() {
        searchController.setPageCallback(searchCallback);
        searchController.setProgressBar(progressBar);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = searchInput.getText().toString();
                // Passes the field text as the keyword and false for the auto-search extra.
                SearchLauncher.startAutoSearch(DetailActivity.this, url, false);
            }
        });

        downloadManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DetailActivity.this, DownloadActivity.class));
            }
        });
    }

    private void bindViews() {
        searchInput = findViewById(R.id.search_text);
        searchTitleLayout = findViewById(R.id.searchTitleLayout);
        downloadManagerButton = findViewById(R.id.search_download_manager);
        downloadIcon = findViewById(R.id.iv_download);
        downloadCountView = findViewById(R.id.download_count);
        progressBar = findViewById(R.id.progress);
    }


    private void createSearchController() {
        // The helper is built from the video_browser layout with the tag "website".
        searchController = new VideoBrowserHelper(this, R.layout.video_browser, "website");
    }

    /**
     * An empty or missing URL returns before the badge is set, the download listener is registered
     * or anything loads, so the page stays blank.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(url)) return;
        // The badge is set first, then change events are subscribed to, and only then does the
        // page start loading.
        updateDownloadCount();
        searchInput.setText(url);
        NotificationCenter.getInstance().register(DownloadListChangedEvent.class, downloadListener);
        search(url);
    }

    /**
     * Called from handleIntent and from every download list change; for example 3 pending shows
     * "3" and 0 hides the badge.
     */
    private void updateDownloadCount() {
        int downloadingCount = DownloadManager.getInstance().getPendingCount();
        downloadCountView.setText("" + downloadingCount);
        downloadCountView.setVisibility(downloadingCount == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on every resume so a privacy_mode change made on another screen shows up on return;
     * both branches set every themed view, so switching back and forth leaves no stale color.
     */
    private void applyTheme() {
        boolean privacyMode = PreferenceUtils.getBoolean(this, "privacy_mode", false);
        if (privacyMode) {
            searchTitleLayout.setBackgroundColor(Color.parseColor("#6636DE"));
            downloadIcon.setImageResource(R.drawable.ic_download_privacy);
            searchInput.setTextColor(Color.parseColor("#8A000000"));
            searchInput.setHintTextColor(Color.parseColor("#8A000000"));
            searchInput.setBackgroundResource(R.drawable.shape_search_text_privacy_bg);
            StatusBarUtils.setPurpleStatusBar(this);
        } else {
            searchTitleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            downloadIcon.setImageResource(R.drawable.top_download_manager_icon);
            searchInput.setTextColor(Color.parseColor("#FFABACB0"));
            searchInput.setHintTextColor(Color.parseColor("#FFABACB0"));
            searchInput.setBackgroundResource(R.drawable.shape_search_text_bg);
            StatusBarUtils.setWhiteStatusBar(this);
        }
    }

    @TargetApi(23)
    private void requestPermissions() {
        // Only WRITE_EXTERNAL_STORAGE is checked; if it is already granted no request is made,
        // otherwise the answer arrives in onRequestPermissionsResult under REQ_PERMISSIONS.
        int writeStorage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writeStorage == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestPermissions(permissions, REQ_PERMISSIONS);
    }

    @Override
    public void onBackPressed() {
        // While the helper's custom view is showing, back is taken up here and nothing else
        // happens.
        if (searchController.isCustomViewShowing()) return;
        if (searchController.goBackIfPossible()) return;
        searchController.clearBrowsingData();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Views are bound before the helper is created and wired, and handleIntent runs last
        // because it loads the URL through the wired helper.
        bindViews();
        requestPermissions();
        createSearchController();
        setListeners();
        handleIntent();

        // The guide is shown only once
        if (PreferenceUtils.getBoolean(getApplication(), "guide_oneclick", true)) {
            // The flag defaults to true and is cleared right after posting, so the guide is
            // offered on the first launch only, even if the activity closes before the 100 ms
            // delay ends.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 100);
            PreferenceUtils.putBoolean(getApplication(), "guide_oneclick", false);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered and the helper destroyed before any open dialogs are
        // dismissed.
        NotificationCenter.getInstance().unregister(DownloadListChangedEvent.class, downloadListener);
        this.searchController.destroy();
        if (ratingDialog != null) {
            ratingDialog.dismiss();
            ratingDialog = null;
        }

        if (feedbackDialog != null) {
            feedbackDialog.dismiss();
            feedbackDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        searchController.pause();
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage request.
     */
    static final int REQ_PERMISSIONS = 1000;

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("baseActivity", "requestCode: %d",
                requestCode);

        // Only the first result is checked, matching the single permission requested.
        if (requestCode == REQ_PERMISSIONS
                && grantResults != null && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

            // shouldShowRequestPermissionRationale returns false when the system will not prompt
            // again, so the toast appears only then; in both denial cases the activity closes.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                ToastUtil.showToast(getApplication(), getString(R.string.no_storage_permission), false);
            }

            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper resumes before the theme is reapplied.
        searchController.resume();
        applyTheme();
    }

    /**
     * Builds a one-time overlay that highlights the fab view and attaches a GuideComponent;
     * onCreate calls it once, after the delay.
     */
    public void showGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(findViewById(R.id.fab));
        builder.setAlpha(150);
        builder.setHighlightStyle(1);
        builder.setHighlightCorner(20);
        builder.setHighlightPadding(20);
        builder.addComponent(new GuideComponent());
        builder.createGuide().show(this);
    }
}
