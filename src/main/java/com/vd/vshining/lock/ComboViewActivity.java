/*
 * Screen that hides locked downloads behind a pattern lock, with a month-and-day birthday as the
 * recovery answer. The pattern is hashed and compared with the hash stored under the preference
 * "video_lock". If no pattern is stored, the user draws one twice and then picks a birthday, which
 * is stored under "lock_birthday". A correct pattern or a finished setup unlocks the screen.
 * Unlocking shows the locked download list, and the list reloads whenever a download-list change
 * event arrives. Once unlocked, the options menu lets the user change the pattern or the birthday.
 */
package com.vd.vshining.lock;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.Logger;
import app.common.base.util.CollectionUtils;
import app.common.base.util.PreferenceUtils;
import app.activity.ToolbarActivity;

import com.vd.vshining.lock.patternlocker.PatternEncoder;
import me.zhanghai.android.patternlock.PatternView;
import com.vd.vshining.manager.DownloadedListAdapter;
import com.vd.vshining.manager.DownloadListChangedEvent;
import com.vd.vshining.manager.DownloadManager;
import com.vd.vshining.manager.PopupHelper;
import com.vd.widget.DatePickerView;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;
import com.briteria.wink.request.DownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class ComboViewActivity extends ToolbarActivity implements DatePickerView.OnSelectListener, View.OnClickListener, PatternView.OnPatternListener, NotificationListener<DownloadListChangedEvent> {

    private DatePickerView monthPicker, dayPicker;
    private LinearLayout dateLayout;
    private PatternView patternView;
    private TextView statusText, pinText;
    private RelativeLayout videoView, lockView, emptyView;
    private List<String> months;
    private LinkedHashMap<String, ArrayList<String>> monthDayMap;
    /**
     * Hash of the pattern drawn most recently; confirmPattern and onClick read it.
     */
    private String inputPassword;
    /**
     * Hash of the first of the two drawings made while creating a pattern; an empty value means
     * the next drawing is the first.
     */
    String firstPassword;
    /**
     * Hash loaded from preferences when the content view is ready; an empty value means no lock
     * has been set up yet.
     */
    private String savedPassword;

    /**
     * True while the birthday screen is used to recover a forgotten pattern, not to set the
     * birthday.
     */
    private boolean birthdayMode = false;
    private boolean hasPassword = false;
    private boolean unlocked = false;

    private RecyclerView recyclerView;
    private DownloadedListAdapter adapter;
    Menu optionsMenu;

    /**
     * Clears the drawn pattern; it is posted with a delay so the Correct or Wrong state stays
     * visible for a moment first.
     */
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            patternView.clearPattern();
        }
    };

    /**
     * true means verify an existing pattern and show the forgotten-pattern link, false means
     * create a new pattern; both hide the birthday pickers.
     */
    private void setLockMode(boolean mode) {
        patternView.clearPattern();
        if (mode) {
            statusText.setText(getString(R.string.lock_status));
            pinText.setVisibility(View.VISIBLE);
        } else {
            statusText.setText(getString(R.string.lock_create_pattern));
            pinText.setVisibility(View.GONE);
        }
        patternView.setVisibility(View.VISIBLE);
        dateLayout.setVisibility(View.GONE);
    }

    /**
     * Two-step pattern creation: the first drawing is stored and the next one must match it. After
     * a match, a first-time setup goes on to the birthday step, while a change of an existing
     * pattern saves the hash and unlocks at once.
     */
    private void confirmPattern() {
        if (TextUtils.isEmpty(firstPassword)) {
            // first Password is empty, save it.
            firstPassword = inputPassword;
            statusText.setText(getString(R.string.lock_confirm));
        } else {
            if (!firstPassword.equals(inputPassword)) {
                // first password is not empty, check the inputPassword
                ToastUtil.showToast(this, R.string.input_error, false);
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            } else {
                if (TextUtils.isEmpty(savedPassword)) {
                    showBirthdayInput();
                    setupBirthdayPicker();
                } else {
                    PreferenceUtils.putString(this, "video_lock", inputPassword);
                    unlock();
                }
            }
        }
    }

    private void initViews() {
        monthPicker = findViewById(R.id.dpv_month);
        dayPicker = findViewById(R.id.dpv_day);
        dateLayout = findViewById(R.id.ll_date);
        patternView = findViewById(R.id.pattern_lock_view);
        statusText = findViewById(R.id.tv_status);
        TextView doneText = findViewById(R.id.tv_done);
        pinText = findViewById(R.id.tv_pin);

        videoView = findViewById(R.id.video_view);
        lockView = findViewById(R.id.lock_view);
        emptyView = findViewById(R.id.item_no_content);
        recyclerView = findViewById(R.id.recycle_view);

        // Only the month picker passes itself as the view, and onSelect uses that to reload the
        // day list only for month changes.
        monthPicker.setOnSelectListener(monthPicker, this);
        dayPicker.setOnSelectListener(null, this);
        patternView.setOnPatternListener(this);
        doneText.setOnClickListener(this);
        pinText.setOnClickListener(this);
    }

    private void initData() {
        months = MonthDayUtils.getMonths();
        monthDayMap = MonthDayUtils.getMonthDayMap();

        monthPicker.setmMaxTextSize(getResources().getDimension(R.dimen.sp20));
        monthPicker.setmMinTextSize(getResources().getDimension(R.dimen.sp16));
        dayPicker.setmMaxTextSize(getResources().getDimension(R.dimen.sp20));
        dayPicker.setmMinTextSize(getResources().getDimension(R.dimen.sp16));

        monthPicker.setData(months);
        monthPicker.setSelected(0);
        // Starts the day picker with the days of the first month, "01".
        dayPicker.setData(monthDayMap.get(months.get(0)));
        dayPicker.setSelected(0);

        adapter = new DownloadedListAdapter(this, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Resets both pickers to the first month and its first day before the birthday is entered.
     */
    private void setupBirthdayPicker() {
        Collections.sort(months);
        monthPicker.setSelected(0);
        ArrayList<String> days = monthDayMap.get(months.get(0));
        Collections.sort(days);
        dayPicker.setData(days);
        dayPicker.setSelected(0);
    }

    private void unlock() {
        unlocked = true;
        // Depends on optionsMenu having been set by onPrepareOptionsMenu before the first unlock.
        optionsMenu.setGroupVisible(0, unlocked);
        lockView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        refreshList();
    }

    /**
     * Reloads the locked downloads, shows the empty view when there are none, and closes any open
     * popup.
     */
    private void refreshList() {
        List<DownloadInfo> items = DownloadManager.getInstance().getLockedList();
        emptyView.setVisibility(CollectionUtils.isEmpty(items) ? View.VISIBLE : View.GONE);
        adapter.setItems(items);
        adapter.refresh();
        PopupHelper.dismissPopup();
    }

    private void showBirthdayInput() {
        statusText.setText(getString(R.string.lock_birthday));
        pinText.setVisibility(View.GONE);
        patternView.setVisibility(View.GONE);
        dateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPatternCleared() {
        Logger.log("ComboViewActivity", "onPatternCleared");
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
        setTitle(R.string.video_lock);
        setupBackButton();

        initViews();
        initData();

        // The empty default means a first visit goes straight to pattern creation.
        savedPassword = PreferenceUtils.getString(this, "video_lock", "");
        hasPassword = !TextUtils.isEmpty(savedPassword);

        setLockMode(hasPassword);

        // Balanced by the unregister call in onDestroy.
        NotificationCenter.getInstance().register(DownloadListChangedEvent.class, this);
    }

    @Override
    public void onSelect(View view, String text) {
        Logger.log("ComboViewActivity", "select text is : %s", text);
        // A null view comes from the day picker; only month picks reach this branch. For example,
        // choosing "02" loads the days "01" to "28".
        if (view != null) {
            ArrayList<String> newData = monthDayMap.get(text);
            Collections.sort(newData);
            dayPicker.setData(newData);
            dayPicker.setSelected(0);
        }
    }

    @Override
    public void onNotify(DownloadListChangedEvent event) {
        refreshList();
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> cells) {
        inputPassword = PatternEncoder.toHashString(cells);
        Logger.log("ComboViewActivity", "curPassWord pattern detected");

        if (hasPassword) {
            if (inputPassword.equals(savedPassword)) {
                unlock();
            } else {
                ToastUtil.showToast(this, R.string.password_error, false);
                patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
            }
        } else {
            confirmPattern();
        }
        // Runs after every detected pattern, whether it was right or wrong.
        resetPatternDelayed();
    }

    @Override
    public void onPatternCellAdded(List<PatternView.Cell> cells) {
        Logger.log("ComboViewActivity", "pattern cell added  : %d", cells.size());
    }

    @Override
    public void onPatternStart() {
        Logger.log("ComboViewActivity", "onPatternStart");
        // Resets any Wrong state left from the last try as soon as a new drawing starts.
        patternView.setDisplayMode(PatternView.DisplayMode.Correct);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pin;
    }

    /**
     * Removes any reset still pending first, so only one clear is ever queued, 1000 ms after the
     * latest pattern.
     */
    protected void resetPatternDelayed() {
        cancelPatternReset();
        patternView.postDelayed(resetRunnable, 1000);
    }

    protected void cancelPatternReset() {
        patternView.removeCallbacks(resetRunnable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_done) {
            // Month text followed by day text; for example, March 7 becomes "0307".
            String birthday = monthPicker.getmSelectText() + dayPicker.getmSelectText();
            if (birthdayMode) {
                // A correct recovery answer drops back to creating a new pattern; saving it then
                // replaces the stored hash.
                if (birthday.equals(PreferenceUtils.getString(this, "lock_birthday", ""))) {
                    firstPassword = "";
                    birthdayMode = false;
                    hasPassword = false;
                    setLockMode(false);
                } else {
                    ToastUtil.showToast(this, R.string.birthday_error, false);
                }
            } else {
                // Setup or a changed birthday: the stored pattern is written only on first setup,
                // so changing the birthday leaves it as it is.
                PreferenceUtils.putString(this, "lock_birthday", birthday);
                if (TextUtils.isEmpty(savedPassword)) {
                    PreferenceUtils.putString(this, "video_lock", inputPassword);
                }
                savedPassword = inputPassword;
                unlock();
            }
        } else if (id == R.id.tv_pin) {
            birthdayMode = true;
            showBirthdayInput();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lock, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.getInstance().unregister(DownloadListChangedEvent.class, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null) {
            final int id = item.getItemId();
            // Both choices show the lock view again and hide the list until the new pattern or
            // birthday is done.
            if (id == R.id.rl_change_password) {
                hasPassword = false;
                firstPassword = "";
                setLockMode(false);
            } else if (id == R.id.rl_change_question) {
                showBirthdayInput();
                setupBirthdayPicker();
            }
            lockView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Group 0 holds the change options and is visible only after unlocking.
        optionsMenu.setGroupVisible(0, unlocked);
        return super.onPrepareOptionsMenu(menu);
    }
}
