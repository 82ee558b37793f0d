/*
 * Screen that hosts three pages (downloads, videos, music) in a pager with a tab indicator, a
 * storage usage bar and a toolbar action view that holds a private icon and a menu button. A long
 * press on a row enters edit mode: swiping and tab taps are disabled, the title and private icon
 * change, and a delete bar appears whose label follows the shared selection count through
 * SelectionChangedEvent notifications. Deleting, back presses and the private icon all act on the
 * current fragment, which is looked up through the pager adapter. The notification listener is
 * registered in onContentViewReady and removed in onDestroy.
 */
package com.vd.vshining.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briteria.common.core.AppContextHolder;
import com.vd.base.utils.ScreenUtils;
import app.stats.EventTracker;
import app.util2.SpanUtils;
import app.activity.ToolbarActivity;
import app.ui.FeedbackDialogs;
import app.ui.UiUtils;
import app.common.base.util.ActivityTask;
import app.common.base.util.PreferenceUtils;
import app.tools.core.util.StorageUtils;
import com.vd.vshining.lock.ComboViewActivity;
import com.vd.widget.CustomViewPager;
import com.vd.widget.magicIndicator.MagicIndicator;
import com.vd.widget.magicIndicator.SimplePagerTitleView;
import com.vd.widget.magicIndicator.ViewPagerHelper;
import com.vd.widget.magicIndicator.navigation.common.CommonNavigator;
import com.vd.widget.magicIndicator.navigation.common.base.IPagerIndicator;
import com.vd.widget.magicIndicator.navigation.common.base.IPagerTitleView;
import com.vd.widget.magicIndicator.navigation.common.base.NavigatorAdapter;
import com.vd.widget.magicIndicator.navigation.common.indicator.LinePagerIndicator;
import com.vd.widget.menu.PopupMenu;
import com.vd.widget.menu.ItemActionMenu;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.request.DownloadInfo;

public class DownloadActivity extends ToolbarActivity implements View.OnLongClickListener, View.OnClickListener {

    private LinearLayout tabPanel;
    private TextView volumeText;
    private ProgressBar volumeProgress;

    private CustomViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private MagicIndicator magicIndicator;

    private TextView deleteBtn;
    private RelativeLayout deleteLayout;

    private MenuItem selectAllItem;

    /**
     * Tab title strings in page order; setupPager and the tab title views both index this array,
     * so its order must match the order of the fragments added.
     */
    private int[] tabTitles = new int[]{
            R.string.file_download,
            R.string.file_video,
            R.string.file_music
    };

    private ImageView privateIcon;
    /**
     * Activity-side flag read by the tab click handler; back presses, deletes and long presses ask
     * the fragment's isEditMode instead.
     */
    private boolean editMode;

    /**
     * Kept in a field so the same instance can be unregistered in onDestroy; each selection change
     * recomputes the delete button.
     */
    private NotificationListener<SelectionChangedEvent> refreshListener = new NotificationListener<SelectionChangedEvent>() {
        @Override
        public void onNotify(SelectionChangedEvent event) {
            updateDeleteButton();
        }
    };


    private void showDeleteConfirm(int size, final BaseDownloadFragment fragment) {

        // With nothing selected there is nothing to confirm, so no dialog is shown.
        if (size == 0) {
            return;
        }

        String title = getString(R.string.tip_delete);
        String desc = "";

        FeedbackDialogs.showAlert(this,
                title,
                desc,
                getString(R.string.btn_ok),
                getString(R.string.btn_cancel), new ConfirmClickListener(this, new ActivityTask<Activity>(this) {
                    @Override
                    protected void onRun(Activity owner) {
                        fragment.clearSelection();
                        setEditMode(false);
                        BaseDownloadViewHolder.clearSelection();
                    }
                }));
    }

    private void selectItem(View view, BaseDownloadFragment fragment) {
        // Only rows whose tag is a DownloadInfo can be selected; instanceof is already false for a
        // null tag.
        if (view.getTag() != null
                && view.getTag() instanceof DownloadInfo) {

            DownloadInfo entry = (DownloadInfo) view.getTag();
            fragment.selectItem(entry);
        }
    }

    private void showMenu(View view) {

        final ItemActionMenu menu = new ItemActionMenu(this);
        // The download page gets the resume/pause menu; every other page gets the sort menu.
        if (getCurrentFragment() instanceof DownloadFragment) {
            menu.showPopup(view, 1, new ItemActionMenu.OnItemClickListener() {
                @Override
                public void onItemClick(PopupMenu item, int index) {
                    // Index 0 starts all downloads and index 1 pauses all; both log the same event
                    // name with a different type value.
                    if (index == 0) {
                        DownloadFragment downloadFragment = (DownloadFragment) getCurrentFragment();
                        downloadFragment.startAllDownloads();

                        Bundle bundle = new Bundle();
                        bundle.putString("type", "resumeAll");
                        EventTracker.logEvent("file_menu_resume_pause", bundle);
                    } else if (index == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "pauseAll");
                        EventTracker.logEvent("file_menu_resume_pause", bundle);

                        DownloadFragment downloadFragment = (DownloadFragment) getCurrentFragment();
                        downloadFragment.pauseAllDownloads();
                    }
                }
            });
        } else {
            menu.showPopup(view, 2, new ItemActionMenu.OnItemClickListener() {
                @Override
                public void onItemClick(PopupMenu item, int index) {
                    // The chosen index is passed straight through as the page's sort type, and the
                    // menu then marks that index as selected.
                    if (getCurrentFragment() instanceof VideoFragment) {
                        VideoFragment videoFragment = (VideoFragment) getCurrentFragment();
                        videoFragment.setSortType(index);
                    }

                    if (getCurrentFragment() instanceof MusicFragment) {
                        MusicFragment musicFragment = (MusicFragment) getCurrentFragment();
                        musicFragment.setSortType(index);
                    }

                    menu.selectItem(index);
                }
            });

            // Preselects the saved sort type, defaulting to 0 when none is stored; video and audio
            // pages read separate preference keys.
            if (getCurrentFragment() instanceof VideoFragment) {
                menu.selectItem(PreferenceUtils.getInt(AppContextHolder.getContext(), "video_sort_by_type", 0));
            }

            if (getCurrentFragment() instanceof MusicFragment) {
                menu.selectItem(PreferenceUtils.getInt(AppContextHolder.getContext(), "audio_sort_by_type", 0));
            }
        }

    }

    /**
     * Switches edit mode for both the activity and the current fragment, and disables paging while
     * editing. privateIcon is only assigned in onPrepareOptionsMenu, so this must not run before
     * the options menu has been prepared.
     */
    private void setEditMode(boolean enable) {
        editMode = enable;
        setTitle(editMode ? R.string.files_edit : R.string.title_download_manager);
        viewPager.setScrollEnabled(!editMode);

        BaseDownloadFragment fragment = (BaseDownloadFragment) getCurrentFragment();
        fragment.setEditMode(editMode);

        if (enable) {
            privateIcon.setImageResource(R.drawable.ic_files_delete_all);
            // In edit mode the icon becomes the delete-all image and is hidden on the download
            // page; outside edit mode it goes back to the private icon and is shown on every page.
            privateIcon.setVisibility(fragment instanceof DownloadFragment ? View.GONE : View.VISIBLE);
        } else {
            privateIcon.setImageResource(R.drawable.ic_video_private);
            privateIcon.setVisibility(View.VISIBLE);
        }
        deleteLayout.setVisibility(enable ? View.VISIBLE : View.GONE);

    }

    private void initViews() {
        viewPager = findViewById(R.id.viewPager);
        deleteBtn = findViewById(R.id.delete_btn);
        deleteLayout = findViewById(R.id.delete_layout);
        tabPanel = findViewById(R.id.ll_scrolling_tab_panel);
        magicIndicator = findViewById(R.id.scrollingTabs);

        volumeText = findViewById(R.id.tv_volume);
        volumeProgress = findViewById(R.id.pb_sdcard_volume);
    }

    /**
     * Creates the three fragments once and adds them in the same order as tabTitles. The offscreen
     * limit equals the page count (3), so no page is torn down while swiping between them.
     */
    private void setupPager() {
        setupBackButton();

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        DownloadFragment downloadFragment = new DownloadFragment();
        VideoFragment videoFragment = new VideoFragment();
        MusicFragment musicFragment = new MusicFragment();

        pagerAdapter.addFragment(downloadFragment, getResources().getString(tabTitles[0]));
        pagerAdapter.addFragment(videoFragment, getResources().getString(tabTitles[1]));
        pagerAdapter.addFragment(musicFragment, getResources().getString(tabTitles[2]));

        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);

        tabPanel.setVisibility(View.VISIBLE);

        setupIndicator();

        updateVolume();
    }

    private void setupIndicator() {

        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdapter(new NavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                linePagerIndicator.setMode(0);
                linePagerIndicator.setLineHeight(ScreenUtils.dpToPx(context, 4));
                linePagerIndicator.setXOffset(ScreenUtils.dpToPx(context, 25));
                linePagerIndicator.setRoundRadius(ScreenUtils.dpToPx(context, 2));
                linePagerIndicator.setStartInterpolator(new AccelerateInterpolator());
                linePagerIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));

                linePagerIndicator.setColors(getResources().getColor(R.color.color_FFFF2459));
                return linePagerIndicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab takes its text from tabTitles by index; a tap switches pages unless
                // edit mode is on, matching the disabled swipe.
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(getResources().getString(tabTitles[index]));
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.color_8A191919));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.color_FFFF2459));
                simplePagerTitleView.setBackgroundResource(R.drawable.view_click_bg_1);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            return;
                        }
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void updateVolume() {
        // Both figures come from the same byte counts divided by the same constant. The progress
        // bar takes ints, so both are truncated: used 3.7 and total 63.9 give progress 3 of max
        // 63.
        float used = (StorageUtils.getTotalBytes() - StorageUtils.getAvailableBytes()) / 1073741824f;
        float total = StorageUtils.getTotalBytes() / 1073741824f;

        volumeText.setText(String.format(getResources().getString(R.string.text_sdcard_volume), used, total));
        volumeProgress.setMax((int) total);
        volumeProgress.setProgress((int) used);
    }

    private void updateDeleteButton() {
        // The count is read from the shared selected keys. With 3 selected the label becomes the
        // delete text plus " (3)", with the span from the opening parenthesis to the end colored;
        // with none the button is disabled and shows the plain text.
        int count = BaseDownloadViewHolder.selectedKeys.size();
        String title = getString(R.string.files_delete);
        if (count > 0) {
            title += " (" + count + ")";
            deleteBtn.setEnabled(true);
            deleteBtn.setText(SpanUtils.buildColoredText(title, title.indexOf("("), title.length(), 0xFFFC8B01));
        } else {
            deleteBtn.setEnabled(false);
            deleteBtn.setText(title);
        }

        // The layout is marked selected when nothing is selected, the inverse of the button's
        // enabled state.
        deleteLayout.setSelected(count <= 0);
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
        // Views must be looked up before setupPager uses them; the selection listener is
        // registered last.
        initViews();
        setupPager();
        NotificationCenter.getInstance().register(SelectionChangedEvent.class, refreshListener);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_download_browser;
    }

    public Fragment getCurrentFragment() {
        // Null until setupPager has created the adapter; otherwise it is the page at the pager's
        // current index.
        return pagerAdapter != null ? pagerAdapter.getItem(viewPager.getCurrentItem()) : null;
    }

    @Override
    public void onBackPressed() {
        BaseDownloadFragment fragment = (BaseDownloadFragment) getCurrentFragment();
        // While the page is in edit mode, back leaves edit mode and clears the selection instead
        // of closing the screen.
        if (fragment != null && fragment.isEditMode()) {
            setEditMode(false);
            BaseDownloadViewHolder.clearSelection();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In edit mode the private icon moves the selection to private; otherwise it opens
        // ComboViewActivity. The event is logged in both cases, even when there is no current
        // fragment.
        if (id == R.id.iv_video_private) {
            BaseDownloadFragment downloadFragment = (BaseDownloadFragment) getCurrentFragment();
            if (downloadFragment != null) {
                if (downloadFragment.isEditMode()) {
                    downloadFragment.moveToPrivate();
                } else {
                    startActivity(new Intent(DownloadActivity.this, ComboViewActivity.class));
                }
            }
            EventTracker.logEvent("file_private_lock", new Bundle());
        }
        if (id == R.id.iv_title_menu) {
            showMenu(v);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    public void onDeleteClick(View view) {

        BaseDownloadFragment fragment = (BaseDownloadFragment) getCurrentFragment();
        // Does nothing outside edit mode; showDeleteConfirm then returns early if no key is
        // selected.
        if (fragment.isEditMode()) {
            showDeleteConfirm(BaseDownloadViewHolder.selectedKeys.size(), fragment);
        }
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().unregister(SelectionChangedEvent.class, refreshListener);
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        BaseDownloadFragment fragment = (BaseDownloadFragment) getCurrentFragment();
        // Outside edit mode, a long press enters edit mode and selects the pressed row. It returns
        // false on both paths, so the long press is not consumed.
        if (fragment.isEditMode()) {
            return false;
        } else {
            setEditMode(true);
            selectItem(v, fragment);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, looking up the action view's children again and
        // wiring both icons to this activity's onClick.
        selectAllItem = menu.findItem(R.id.action_select_all);
        privateIcon = (ImageView) selectAllItem.getActionView().findViewById(R.id.iv_video_private);
        privateIcon.setOnClickListener(this);
        selectAllItem.getActionView().findViewById(R.id.iv_title_menu).setOnClickListener(this);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.logEvent("my_files_page_display", new Bundle());
    }

    /**
     * Dialog button handler that posts the action to the activity's handler 100 ms after the
     * positive button is pressed; negative, neutral and any other button do nothing.
     */
    private static class ConfirmClickListener implements DialogInterface.OnClickListener {
        final Activity activity;
        final Runnable action;

        ConfirmClickListener(Activity activity, Runnable action) {
            this.activity = activity;
            this.action = action;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    UiUtils.getActivityHandler(activity).postDelayed(action, 100);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                default:
                    break;
            }
        }
    }
}
