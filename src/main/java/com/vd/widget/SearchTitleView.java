/*
 * Builds a title bar with a privacy-mode toggle, a search box, a download-manager button with a
 * pending-count badge, and a left-screen icon. The constructors inflate the layout and wire the
 * click handlers. init(Activity) must follow: it stores the activity used for status bar styling,
 * registers for download-list and "event_private_mode" notifications, and applies the saved theme
 * and the current badge. The privacy button flips the "privacy_mode" preference and posts
 * "event_private_mode"; PrivacyModeObserver then restyles the view through applyPrivacyTheme. Both
 * registrations are removed in onDetachedFromWindow.
 */
package com.vd.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.EventTracker;
import app.util2.StatusBarUtils;
import app.common.base.util.PreferenceUtils;

import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.manager.DownloadListChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.search.SearchLauncher;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.KeyNotificationListener;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.videodownloader.freevideodownloadhelper.R;

public class SearchTitleView extends LinearLayout {
    private ImageView privacyButton;
    private LinearLayout downloadContainer;
    private ImageView downloadButton;
    private TextView searchText;
    private TextView pointText;
    private ImageView leftScreenButton;
    private Context context;
    /**
     * Used only by the status bar helpers in applyPrivacyTheme; set in init.
     */
    private Activity activity;
    /**
     * Created in init, so it stays null until init runs.
     */
    private PrivacyModeObserver privacyObserver;
    //region construct
    public SearchTitleView(Context context) {
        super(context);
        initView(context);
    }

    public SearchTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    //endregion

    private NotificationListener<DownloadListChangedEvent> downloadCountListener = new NotificationListener<DownloadListChangedEvent>() {
        @Override
        public void onNotify(DownloadListChangedEvent event) {
            refreshPointBadge();
        }
    };

    /**
     * Reads the pending count from DownloadManager and hides the badge at 0. For example, a count
     * of 3 shows "3" and makes the badge visible.
     */
    private void refreshPointBadge() {
        int count = DownloadManager.getInstance().getPendingCount();
        pointText.setText(String.valueOf(count));
        pointText.setVisibility(count == 0 ? GONE : VISIBLE);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates directly into this LinearLayout, so the findViewById calls below resolve to the
        // inflated children.
        LayoutInflater.from(this.context).inflate(R.layout.layout_search_title, this);
        privacyButton = (ImageView) findViewById(R.id.iv_privacy);
        downloadContainer = (LinearLayout) findViewById(R.id.search_and_download_btn);
        downloadButton = (ImageView) findViewById(R.id.go_download_manager);
        searchText = (TextView) findViewById(R.id.search_text);
        pointText = (TextView) findViewById(R.id.tv_point);

        privacyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the negation of the stored preference, which defaults to false,
                // so the first tap turns privacy mode on.
                boolean isPrivacyMode = !PreferenceUtils.getBoolean(SearchTitleView.this.context, "privacy_mode", false);
                ToastUtil.showToast(SearchTitleView.this.context, isPrivacyMode ? R.string.toast_privacy_switch_on : R.string.toast_privacy_switch_off, false);
                PreferenceUtils.putBoolean(SearchTitleView.this.context, "privacy_mode", isPrivacyMode);
                // This click does not restyle the view directly. The restyle happens when
                // PrivacyModeObserver receives this post, and the observer exists only after init.
                NotificationCenter.getInstance().post("event_private_mode", Boolean.valueOf(isPrivacyMode));
                // The analytics event is logged only when switching privacy mode on.
                if (isPrivacyMode) {
                    Bundle bundle = new Bundle();
                    bundle.putString("page", "home");
                    EventTracker.logEvent("incognito_click", bundle);
                }
            }
        });

        searchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("search_box_click", new Bundle());
                SearchLauncher.startSearch(SearchTitleView.this.context, "search box");
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.logEvent("click_main_download", new Bundle());
                SearchTitleView.this.context.startActivity(new Intent(SearchTitleView.this.context,DownloadActivity.class));
            }
        });

        // Bound last, but applyPrivacyTheme and setLeftScreenShow both depend on it.
        leftScreenButton = (ImageView) findViewById(R.id.iv_left_screen);
    }

    /**
     * Swaps icons, backgrounds and text colours between the privacy and normal looks, and styles
     * the status bar through the activity stored in init. Only init and PrivacyModeObserver call
     * this method. In right-to-left layouts the status bar is set transparent instead of using the
     * mode-specific helper.
     */
    private void applyPrivacyTheme(boolean isPrivacyMode) {
        boolean isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        if (isPrivacyMode) {
            privacyButton.setImageResource(R.drawable.ic_footprint_on);
            downloadContainer.setBackgroundColor(Color.parseColor("#6636DE"));
            downloadButton.setImageResource(R.drawable.ic_download_privacy);
            searchText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_search_privacy_l_pressed), null, null, null);
            searchText.setTextColor(Color.parseColor("#8A000000"));
            searchText.setBackgroundResource(R.drawable.shape_search_text_privacy_bg);
            leftScreenButton.setImageResource(R.drawable.ic_left_screen_privacy);
            if (isRtl) {
                StatusBarUtils.setStatusBarColor(activity, Color.TRANSPARENT);
            } else {
                StatusBarUtils.setPurpleStatusBar(activity);
            }
        } else {
            privacyButton.setImageResource(R.drawable.ic_footprint);
            downloadContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            downloadButton.setImageResource(R.drawable.top_download_manager_icon);
            searchText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.search_ok_icon_enable_false), null, null, null);
            searchText.setTextColor(Color.parseColor("#FFABACB0"));
            searchText.setBackgroundResource(R.drawable.shape_search_text_bg);
            leftScreenButton.setImageResource(R.drawable.ic_left_screen);
            if (isRtl) {
                StatusBarUtils.setLightStatusBarColor(activity, Color.TRANSPARENT);
            } else {
                StatusBarUtils.setWhiteStatusBar(activity);
            }
        }
    }

    public void init(final Activity activity) {
        // The activity must be stored before applyPrivacyTheme runs below, because the status bar
        // helpers need it.
        this.activity = activity;
        privacyObserver = new PrivacyModeObserver();
        NotificationCenter.getInstance().register(DownloadListChangedEvent.class, downloadCountListener);
        NotificationCenter.getInstance().registerKey("event_private_mode", privacyObserver);
        // The saved preference is read directly here, so the view shows the current mode without
        // waiting for a notification.
        boolean isPrivacyMode = PreferenceUtils.getBoolean(this.activity, "privacy_mode", false);
        applyPrivacyTheme(isPrivacyMode);
        refreshPointBadge();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes both registrations so NotificationCenter stops delivering events to the detached
        // view.
        NotificationCenter.getInstance().unregister(DownloadListChangedEvent.class, downloadCountListener);
        NotificationCenter.getInstance().unregister("event_private_mode", privacyObserver);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setLeftScreenShow(int visibility) {
        leftScreenButton.setVisibility(visibility);
    }

    class PrivacyModeObserver implements KeyNotificationListener<Boolean> {
        @Override
        public void onEvent(String key, Boolean isPrivacyMode) {
            applyPrivacyTheme(isPrivacyMode);
        }
    }
}
