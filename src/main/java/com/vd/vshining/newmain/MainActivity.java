/*
 * Runs the home screen, where the user pastes or types a video link, probes it, previews the first
 * resource found in an inline player and opens download options. The rest of the screen is a list
 * of website shortcuts. WebsiteAdapter creates the header row and calls back onBindHeader, which
 * wires the URL field, the copy-download button and the player; those fields stay null until then.
 * onCreate registers for download-list and privacy-mode events, onResume refreshes the badge and
 * checks the clipboard, and onDestroy closes every dialog and releases the probe and player. On
 * first launch a splash guide, a search guide and a download guide show in turn.
 */
package com.vd.vshining.newmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.base.util.PreferenceUtils;

import app.activity.ClickGuardActivity;
import app.stats.EventTracker;
import app.ui.FeedbackDialogs;
import app.update.UpdateManager;
import app.update.UpdateStatusEvent;
import app.util2.ShortcutHelper;

import com.bumptech.glide.Glide;
import com.ralsadex.settings.feedback.FeedbackActivity;
import com.vd.vshining.download.DownloadHelper;
import com.vd.vshining.download.DownloadOptionWindow;
import com.vd.vshining.manager.DownloadListChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.manager.DownloadActivity;
import com.vd.vshining.search.SearchLauncher;
import com.vd.vshining.search.VideoBrowserHelper;
import com.vd.vshining.search.VideoFetchHelper;
import com.vd.vshining.settings.AboutActivity;
import com.vd.vshining.settings.SettingsActivity;
import com.vd.vshining.share.ShareTarget;
import com.vd.vshining.share.ShareType;
import com.vd.vshining.share.SharePopup;
import com.vd.vshining.splash.SplashActivity;
import com.vd.vshining.splash.SplashGuideDialog;
import com.vd.vshining.video.MediaResource;
import com.vd.vshining.video.Video;
import com.vd.vshining.video.VideoSource;
import com.vd.widget.SearchTitleView;
import com.vd.widget.VideoLinkDialog;
import com.vd.widget.guideview.Guide;
import com.vd.widget.guideview.GuideBuilder;
import com.vd.widget.guideview.component.DownloadGuideComponent;
import com.vd.widget.guideview.component.SearchGuideComponent;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.core.ActivityHolder;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.KeyNotificationListener;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;

import java.util.List;

import tv.danmaku.ijk.media.player.controller.StandardVideoController;
import tv.danmaku.ijk.media.player.ui.VideoView;
import tv.danmaku.ijk.media.player.utils.MimeTypeUtil;

public class MainActivity extends ClickGuardActivity implements View.OnClickListener, WebsiteAdapter.HeaderListener, EditableTab {
    private StandardVideoController videoController;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView copyDownloadButton;
    private EditText urlEdit;
    TextView tipView;
    private RecyclerView websiteList;
    private WebsiteAdapter websiteAdapter;
    private DrawerLayout drawerLayout;
    private ImageView leftScreenButton;
    private SearchTitleView searchTitle;
    private String url;
    /**
     * Refreshes the pending-download badge each time a DownloadListChangedEvent is posted. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private NotificationListener<DownloadListChangedEvent> updateListener = new NotificationListener<DownloadListChangedEvent>() {
        @Override
        public void onNotify(DownloadListChangedEvent event) {
            updateDownloadBadge();
        }
    };

    /**
     * Shows the outcome of a manual update check. It is registered in onCreate and unregistered
     * in onDestroy.
     */
    private NotificationListener<UpdateStatusEvent> updateStatusListener = new NotificationListener<UpdateStatusEvent>() {
        @Override
        public void onNotify(UpdateStatusEvent event) {
            showErrorToast(event.status);
        }
    };

    private ClipboardManager clipboardManager;
    /**
     * Recolors the status bar when an "event_private_mode" event arrives. It is registered in
     * onCreate and unregistered in onDestroy.
     */
    private KeyNotificationListener<Boolean> privateModeListener = new KeyNotificationListener<Boolean>() {
        @Override
        public void onEvent(String key, Boolean value) {
            setPrivacyMode(value);
        }
    };

    /**
     * Holds the shared VideoFetchHelper from initProbe. startProbe loads through it, and it is
     * released both when the loading dialog is cancelled and in onDestroy.
     */
    private VideoFetchHelper probe;
    private VideoView videoView;
    private DownloadOptionWindow downloadOptionWindow;
    private Dialog probeDialog;
    private Dialog loadingDialog;
    private AlertDialog feedbackDialog;
    private AlertDialog ratingDialog;
    private VideoLinkDialog clipboardDialog;
    /**
     * Together with backPressCount, this drives the double-press exit in handleBackPress.
     */
    private long lastBackPressTime;
    private int backPressCount;
    private SplashGuideDialog splashDialog;

    /**
     * Turns a result code from UpdateManager.checkForUpdate, or the status of the
     * UpdateStatusEvent that a manual check ends with, into a toast. Codes 1, 2 and 9 share
     * one message, and any code not listed here shows nothing.
     */
    private void showErrorToast(int code) {
        switch (code) {
            case -1:
                ToastUtil.showToast(this, R.string.http_error, false);
                break;
            case -6:
                ToastUtil.showToast(this, R.string.network_not_available, false);
                break;
            case 6:
                ToastUtil.showToast(this, R.string.update_duplicated, false);
                break;
            case 1:
            case 2:
            case 9:
                ToastUtil.showToast(this, R.string.no_update, false);
                break;

        }
    }

    /**
     * Sets a purple status bar in privacy mode and a white one otherwise. At startup it gets the
     * stored "privacy_mode" flag, and later it gets the value carried by each privacy event.
     */
    private void setPrivacyMode(boolean value) {
        if (value) {
            drawerLayout.setStatusBarBackgroundColor(Color.parseColor("#6636DE"));
        } else {
            drawerLayout.setStatusBarBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * A URL counts as supported when its authority maps to a VideoSource other than unknown or
     * twitter, or when MimeTypeUtil finds a MIME type for it. So a link with a known MIME type
     * passes even when its host is unknown.
     */
    private boolean isSupportedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        VideoSource videoSource = null;
        try {
            // Any exception from the guess is swallowed and treated as no source, which leaves
            // only the MIME check.
            videoSource = VideoSource.guessSourceFromURLByAuthority(url);
        } catch (Exception e) {
        }
        return (videoSource != null && videoSource != VideoSource.unknown && videoSource != VideoSource.twitter)
                || !TextUtils.isEmpty(MimeTypeUtil.getMimeType(url));
    }

    /**
     * Only header type 0 holds the URL field and the player. The adapter calls this from the view
     * holder constructor, so it runs each time a header holder is created and rebinds the fields
     * to the new views.
     */
    @Override
    public void onBindHeader(View headerView, int headerType) {
        if (headerType == 0) {
            initHeadView(headerView, headerType);
        }
    }

    /**
     * Restores the last url into the field, so a recreated header keeps the link that was entered.
     */
    private void initHeadView(View headerView, int type) {
        videoView = headerView.findViewById(R.id.player);
        copyDownloadButton = headerView.findViewById(R.id.copy_download);
        // The button starts disabled. The text watcher below enables it only while the field is
        // non-empty.
        copyDownloadButton.setEnabled(false);
        urlEdit = headerView.findViewById(R.id.url_edit);
        urlEdit.setText(url);
        videoController = new StandardVideoController(this);
        videoView.setVideoController(videoController);
        videoController.getThumb().setImageResource(tv.danmaku.ijk.media.player.R.drawable.bg_player);
        // The play icon stays hidden until onVideoFound shows it for a probed video.
        videoController.getPlayIcon().setVisibility(View.GONE);
        videoController.setFirstStartPlayListener(new StandardVideoController.FirstStartPlayListener() {
            @Override
            public void onStart() {
                EventTracker.logEvent("paste_url_video_play_click",new Bundle());
            }
        });

        copyDownloadButton.setOnClickListener(this);

        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field to zero characters disables the button, and typing one
                // character enables it again.
                copyDownloadButton.setEnabled(s != null && s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Every editor action runs searchUrl first. For IME_ACTION_NEXT, the action is consumed
        // (true) only when a next view exists but refuses focus. Every other case returns false,
        // so the default editor handling still runs.
        urlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                searchUrl();
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    View next = v.focusSearch(View.FOCUS_DOWN);
                    if (next != null && !next.requestFocus(View.FOCUS_DOWN)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Uses the trimmed field text. If that is empty, it falls back to the clipboard text and
     * copies it into the field, and if both are empty it does nothing. Supported URLs are probed
     * at once; anything else logs an event and asks whether to search for it instead.
     */
    private void searchUrl() {
        url = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            String clipboard = readClipboardText();
            if (TextUtils.isEmpty(clipboard)) {
                return;
            } else {
                url = clipboard;
                urlEdit.setText(url);
            }
        }
        // The url field must be set before this branch, because showSearchDialog reads it rather
        // than taking a parameter.
        if (isSupportedUrl(url)) {
            startProbe(probe, url);
        } else {
            EventTracker.logEvent("main_probe_dialog",new Bundle());
            showSearchDialog();
        }
    }

    /**
     * Dismisses the dialog but keeps the reference. showLoadingDialog calls this before creating a
     * new one, so only one loading dialog is on screen at a time.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void dismissProbeDialog() {
        if (probeDialog != null) {
            probeDialog.dismiss();
        }
    }

    /**
     * Runs on every resume. When the clipboard holds a supported URL, any open clipboard dialog is
     * replaced by a new one that offers to download the link.
     */
    private void checkClipboard() {
        String clipboard = readClipboardText();
        if (TextUtils.isEmpty(clipboard)) {
            return;
        }

        if (isSupportedUrl(clipboard)) {
            dismissClipboardDialog();
            clipboardDialog = new VideoLinkDialog(MainActivity.this);
            clipboardDialog.setListener(new VideoLinkDialog.OnActionListener() {
                @Override
                public void onDownload() {
                    url = clipboard;
                    urlEdit.setText(url);
                    startProbe(probe, url);
                    EventTracker.logEvent("clipboard_dialog_click",new Bundle());
                }

                // Dismissing also fills the field, then overwrites the clipboard with empty plain
                // text. On the next resume readClipboardText then returns an empty string, and the
                // method returns before prompting again.
                @Override
                public void onDismiss() {
                    if (urlEdit != null) {
                        urlEdit.setText(clipboard);
                    }
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, ""));
                }
            });
            clipboardDialog.setVideoLink(clipboard);
            clipboardDialog.show();
            EventTracker.logEvent("clipboard_dialog_display",new Bundle());
        }
    }

    private void dismissSplashDialog() {
        if (splashDialog != null) {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }

    private void dismissClipboardDialog() {
        if (clipboardDialog != null) {
            clipboardDialog.dismiss();
            clipboardDialog = null;
        }
    }

    /**
     * Returns the text of the first clip item. It returns null when there is no clip or that item
     * has no text, as with a URI-only clip.
     */
    private String readClipboardText() {
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null) {
            return null;
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item != null && item.getText() != null) {
            return item.getText().toString();
        }
        return null;
    }

    private void initTipView() {
        tipView = findViewById(R.id.tv_point);
    }

    private void initProbe() {
        probe = VideoFetchHelper.getInstance();
    }

    /**
     * Builds only the activity's own views; the header views arrive later through onBindHeader.
     * tipView must exist before onResume calls updateDownloadBadge.
     */
    private void initMainViews() {
        drawerLayout = findViewById(R.id.dl_main);
        searchTitle = findViewById(R.id.st_main_title);
        searchTitle.init(this);
        searchTitle.setLeftScreenShow(View.VISIBLE);
        LinearLayout headLayout = findViewById(R.id.main_head);
        AppBarLayout headBar = findViewById(R.id.appBarLayout);
        leftScreenButton = findViewById(R.id.iv_left_screen);
        leftScreenButton.setOnClickListener(this);
        websiteList = findViewById(R.id.rv_main_website);
        websiteAdapter = new WebsiteAdapter(this, this);
        websiteList.setLayoutManager(new LinearLayoutManager(this));
        websiteList.setAdapter(websiteAdapter);
        initTipView();
    }

    private boolean isBackPressedRecently() {
        // Returns true when the previous press was less than 3000 ms ago.
        return (System.currentTimeMillis() - lastBackPressTime < 3000);
    }

    /**
     * Called from the menu, this check reports its result code as a toast, and its outcome later
     * through updateStatusListener. The checkForUpdate(0)
     * call in onCreate ignores its result.
     */
    private void checkUpgrade() {
        UpdateManager updateManager = UpdateManager.getInstance();
        int code = updateManager.checkForUpdate(1);
        showErrorToast(code);
    }

    // Exits only on a second back press within three seconds.
    private void handleBackPress() {
        // A press more than 3000 ms after the previous one resets the count to 1. Presses at 0 and
        // 2000 ms give counts 1 then 2, so the app exits. Presses at 0 and 4000 ms give 1 and 1,
        // so the toast shows twice.
        if (!isBackPressedRecently()) {
            backPressCount = 1;
        } else {
            backPressCount += 1;
        }
        lastBackPressTime = System.currentTimeMillis();
        if (backPressCount == 1) {
            ToastUtil.showToast(getApplication(), R.string.press_again_exit, false);
        } else {
            // Finishes every activity held by ActivityHolder, then lets the default back handling
            // finish this one.
            ActivityHolder.finishAll();
            super.onBackPressed();
        }
    }

    /**
     * The flag "splash_enter_first1" defaults to true, so the first launch shows the splash guide
     * and chains the search guide to its dismissal. The flag is cleared at once, so the splash
     * shows only once even if it is never dismissed. Later launches go straight to
     * showGuideSearch, which checks its own flag.
     */
    private void showSplashIfFirst() {
        boolean firstUsed = PreferenceUtils.getBoolean(this, "splash_enter_first1", true);
        if (firstUsed) {
            dismissSplashDialog();
            splashDialog = new SplashGuideDialog(this);
            splashDialog.show();
            splashDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showGuideSearch();
                }
            });
            PreferenceUtils.putBoolean(this, "splash_enter_first1", false);
        } else {
            showGuideSearch();
        }
    }

    /**
     * Offers a search for a link that is not supported. OK opens SearchLauncher with the current
     * url and the "home" source, and cancel just closes the dialog. Any earlier probe dialog is
     * dismissed first.
     */
    private void showSearchDialog() {
        dismissProbeDialog();
        probeDialog = FeedbackDialogs.showStyledAlert(this, -1, R.string.search_video, R.string.btn_ok, R.string.btn_cancel,
                R.style.DialogTitleTheme, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            EventTracker.logEvent("click_main_probe_dialog_ok",new Bundle());
                            SearchLauncher.startSearchWithUrl(MainActivity.this, url,
                                    null, false, "home");
                        }
                    }
                });
        Bundle eventBundle = new Bundle();
        eventBundle.putString("copy_url",url);
        EventTracker.logEvent("paste_url_jump_instruction",eventBundle);
    }

    /**
     * Cancelling the dialog releases the probe and abandons the fetch. Touches outside the dialog
     * do not cancel it.
     */
    private void showLoadingDialog() {
        dismissLoadingDialog();
        loadingDialog = FeedbackDialogs.showCancelableMessage(this, R.string.tip_download_loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                probe.release();
            }
        });
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the pending count and hides the badge at zero: 3 shows "3", while 0 hides it. It needs
     * tipView from initMainViews.
     */
    private void updateDownloadBadge() {
        int count = DownloadManager.getInstance().getPendingCount();

        tipView.setText(String.valueOf(count));
        tipView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the loading dialog and loads url through helper; a null helper does nothing. Both
     * callbacks close the loading dialog. A video with no resources closes it without any message.
     */
    public void startProbe(VideoFetchHelper helper, String url) {
        if (helper == null) {
            return;
        }
        EventTracker.logEvent("click_probe_download",new Bundle());
        showLoadingDialog();
        helper.load(url, new VideoFetchHelper.VideoFetchCallback() {
            @Override
            public void onFailed(int error) {
                ToastUtil.showToast(MainActivity.this, getString(R.string.fetch_fail), false);
                dismissLoadingDialog();
            }

            @Override
            public void onVideoFound(Video video) {
                // Only a non-empty resource list is used, and only its first entry feeds the
                // player.
                if (video != null && video.resources != null && video.resources.size() > 0) {
                    List<MediaResource> resources = video.resources;
                    MediaResource resource = resources.get(0);
                    // Releases the previous playback before the new url is set on the same
                    // VideoView.
                    videoView.release();
                    videoView.setUrl(resource.url);
                    videoController.setTitle(video.title);
                    com.bumptech.glide.DrawableRequestBuilder<String> requestBuilder = Glide.with(MainActivity.this)
                            .load(video.thumbnailUrl)
                            .centerCrop();
                    requestBuilder.placeholder(R.color.black_ff);
                    requestBuilder.error(R.color.black_ff);
                    requestBuilder.into(videoController.getThumb());
                    videoController.getPlayIcon().setVisibility(View.VISIBLE);
                    // The window is kept in downloadOptionWindow so that onDestroy can dismiss it.
                    downloadOptionWindow = DownloadHelper.showDownloadOptions(MainActivity.this, video,
                            new VideoBrowserHelper.PageCallback() {
                                @Override
                                public void onVideoResource(MediaResource resource) {
                                    // The first chosen download only raises "download_count" from
                                    // 0 to 1. Every later download finds 1, leaves it there and
                                    // shows the rating dialog, and any rating then opens the
                                    // feedback dialog.
                                    int count = PreferenceUtils.getInt(MainActivity.this, "download_count", 0);
                                    if (count < 1) {
                                        PreferenceUtils.putInt(MainActivity.this, "download_count", count + 1);
                                    } else {
                                        ratingDialog = FeedbackDialogs.showRatingDialog(MainActivity.this, new FeedbackDialogs.RatingListener() {
                                            @Override
                                            public void onRated(float value) {
                                                feedbackDialog = FeedbackDialogs.showFeedbackDialog(MainActivity.this);
                                            }
                                        });
                                    }

                                }
                            }, "home");
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Shows once per install: the flag is cleared before the guide is scheduled. The early return
     * matters because onDestroy dismisses the splash, and its dismiss listener calls this method
     * during teardown.
     */
    public void showGuideSearch() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        boolean guideDownload = PreferenceUtils.getBoolean(this, "guide_search_and_download", true);
        if (guideDownload) {
            PreferenceUtils.putBoolean(this, "guide_search_and_download", false);
            // Posted on the main handler with a 100 ms delay; onDestroy removes any post that is
            // still pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideBuilder builder = new GuideBuilder();

                    builder.setTargetView(searchTitle.findViewById(R.id.search_text));
                    builder.setAlpha(150);
                    builder.setHighlightStyle(0);
                    builder.setHighlightCorner(20);
                    builder.setHighlightPadding(20);
                    builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                        @Override
                        public void onShown() {

                        }

                        @Override
                        public void onDismiss() {
                            // Dismissing the search guide chains straight into the download guide.
                            showGuideDownload();
                        }
                    });
                    builder.addComponent(new SearchGuideComponent());
                    Guide guide = builder.createGuide();
                    guide.show(MainActivity.this);
                }
            }, 100);
        }
    }

    /**
     * The second guide step has no flag of its own and only follows the search guide's dismissal.
     * It highlights the download-manager button with padding -5, where the search guide uses 20.
     */
    public void showGuideDownload() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(searchTitle.findViewById(R.id.go_download_manager));
        builder.setAlpha(150);
        builder.setHighlightStyle(0);
        builder.setHighlightCorner(20);
        builder.setHighlightPadding(-5);
        builder.addComponent(new DownloadGuideComponent());
        Guide guide = builder.createGuide();
        guide.show(this);
    }


    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Routes clicks by view id. Each branch logs its own event, and the copy-download branch logs
     * url before searchUrl reassigns it, so the event carries the previous link.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copy_download) {
            Bundle eventBundle = new Bundle();
            eventBundle.putString("copy_url",url);
            EventTracker.logEvent("paste_url_downloader_click",eventBundle);
            searchUrl();
        } else if (id == R.id.iv_left_screen) {
            drawerLayout.openDrawer(Gravity.START);
        } else if (id == R.id.file_item_id) {
            EventTracker.logEvent("click_left_my_file",new Bundle());
            startActivity(new Intent(this, DownloadActivity.class));
        } else if (id == R.id.setting_item_id) {
            EventTracker.logEvent("click_left_setting",new Bundle());
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.upgrade_item_id) {
            EventTracker.logEvent("click_setting_update",new Bundle());
            checkUpgrade();
        } else if (id == R.id.feedback_item_id) {
            EventTracker.logEvent("click_left_feedback",new Bundle());
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.share_item_id) {
            EventTracker.logEvent("share_app_left_click", new Bundle());
            ShareTarget target = new ShareTarget();
            target.type = ShareType.app;
            // Shares the app itself rather than a video, anchored to the clicked view.
            SharePopup.show(this, v, target);
        } else if (id == R.id.about_item_id) {
            startActivity(new Intent(this, AboutActivity.class));
            EventTracker.logEvent("click_about",new Bundle());
        }
    }

    /**
     * The order of steps matters. The content view must be set before initMainViews looks up
     * views, drawerLayout before setPrivacyMode, and clipboardManager before onResume's
     * checkClipboard reads it. The update check here ignores its result code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ly);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        UpdateManager.getInstance().checkForUpdate(0);
        initProbe();
        initMainViews();
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        NotificationCenter.getInstance().register(DownloadListChangedEvent.class, updateListener);
        NotificationCenter.getInstance().register(UpdateStatusEvent.class, updateStatusListener);
        NotificationCenter.getInstance().register("event_private_mode", privateModeListener);
        setPrivacyMode(PreferenceUtils.getBoolean(this, "privacy_mode", false));
        showSplashIfFirst();
        ShortcutHelper.addShortcut(this, SplashActivity.class);
    }

    /**
     * Dismissing the splash here can call showGuideSearch, which returns early because the
     * activity is destroyed. Clearing the handler then drops any guide that was already posted.
     * Every dialog, the probe, the player and the download window are then released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissSplashDialog();
        handler.removeCallbacksAndMessages(null);
        NotificationCenter.getInstance().unregister(DownloadListChangedEvent.class, updateListener);
        NotificationCenter.getInstance().unregister(UpdateStatusEvent.class, updateStatusListener);
        NotificationCenter.getInstance().unregister("event_private_mode", privateModeListener);
        dismissLoadingDialog();
        dismissProbeDialog();
        if (probe != null) {
            probe.release();
        }
        if (videoView != null) {
            videoView.release();
        }

        if (feedbackDialog != null) {
            feedbackDialog.dismiss();
            feedbackDialog = null;
        }
        if (ratingDialog != null) {
            ratingDialog.dismiss();
            ratingDialog = null;
        }


        if (downloadOptionWindow != null) {
            downloadOptionWindow.dismiss();
        }
        dismissClipboardDialog();
    }

    /**
     * Refreshes the badge and checks the clipboard on every return to the screen, since downloads
     * or the clipboard may have changed while the screen was away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateDownloadBadge();
        checkClipboard();
        EventTracker.logEvent("home_display",new Bundle());
    }
}
