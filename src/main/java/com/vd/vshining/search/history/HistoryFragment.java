/*
 * Search-history screen with a search box, an engine picker popup, a privacy toggle, a tag cloud
 * of past queries and a clear-all dialog. onAttach obtains a SearchListener from the host
 * activity, and every search, back request and keyboard change is forwarded to it rather than
 * handled here. Stored queries and the engine index come from the SearchHistory singleton, and
 * refreshHistory reloads them into the tag adapter after each change. The host drives the screen
 * through setKeyword and addHistory.
 */
package com.vd.vshining.search.history;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stats.EventTracker;
import app.ui.FeedbackDialogs;
import com.vd.base.utils.ScreenUtils;
import app.util2.StatusBarUtils;
import com.vd.vshining.search.ListenerProvider;
import com.vd.vshining.search.LazyFragment;
import com.vd.vshining.search.SearchListener;
import com.vd.vshining.search.SearchLogger;
import com.vd.widget.SearchPopupWindow;
import com.vd.widget.flowlayout.FlowLayout;
import com.vd.widget.flowlayout.TagAdapter;
import com.vd.widget.flowlayout.TagFlowLayout;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.core.LooperCenter;
import com.briteria.common.util.ToastUtil;
import com.briteria.framework.notification.NotificationCenter;
import app.common.base.util.PreferenceUtils;

import java.util.List;

public class HistoryFragment extends LazyFragment implements SuggestTask.Callback, View.OnClickListener {


    private ImageView backButton;
    private EditText searchInput;
    private ImageView clearButton;

    private RelativeLayout contentLayout;
    private TextView emptyText;
    /**
     * SearchHistory singleton holding the stored queries and the selected engine index; set in
     * onCreateView and used by every later action.
     */
    private SearchHistory history;
    /**
     * Obtained from the host in onAttach and cleared in onDestroyView(); all searches, back presses and
     * keyboard requests go through it.
     */
    private SearchListener listener;
    /**
     * Latest non-empty list given to the tags; the tag click handler reads this field, so a
     * position always indexes the list the adapter last received.
     */
    private List<String> historyItems;
    private TagAdapter<String> tagAdapter;
    private LinearLayout emptyLayout;
    /**
     * At most one clear dialog is open at a time; dismissClearDialog closes it and drops the
     * reference before a new one is shown.
     */
    private Dialog clearDialog;
    private long lastTypeTime;
    private SuggestTask suggestTask;

    private boolean hasText;
    private ImageView deleteHistoryButton;
    private LayoutInflater inflater;
    private TagFlowLayout tagLayout;
    private ImageView engineIcon;
    private LinearLayout engineSelector;
    private SearchPopupWindow popupWindow;
    private ImageView privacyButton;
    private LinearLayout titleLayout;
    private RelativeLayout searchTextLayout;

    public HistoryFragment() {
    }

    /**
     * Reads the "privacy_mode" preference (default false) and restyles the title bar, search box,
     * clear icon, status bar and back icon to match. It runs from onResume() and after each toggle, so
     * the screen always follows the stored value.
     */
    private void applyPrivacyTheme() {
        if (PreferenceUtils.getBoolean(context, "privacy_mode", false)) {
            privacyButton.setImageResource(R.drawable.ic_footprint_on);
            titleLayout.setBackgroundColor(Color.parseColor("#6636DE"));
            searchInput.setTextColor(Color.parseColor("#8A000000"));
            searchInput.setHintTextColor(Color.parseColor("#8A000000"));
            searchTextLayout.setBackgroundResource(R.drawable.shape_search_text_privacy_bg);
            clearButton.setImageResource(R.drawable.ic_delete_privacy_pressed);
            StatusBarUtils.setPurpleStatusBar(getActivity());
            backButton.setImageResource(R.drawable.ic_title_panel_back_privacy);

        } else {
            privacyButton.setImageResource(R.drawable.ic_footprint);
            titleLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            searchInput.setTextColor(Color.parseColor("#FFABACB0"));
            searchInput.setHintTextColor(Color.parseColor("#FFABACB0"));
            clearButton.setImageResource(R.drawable.ic_search_delete);
            searchTextLayout.setBackgroundResource(R.drawable.shape_search_text_bg);
            StatusBarUtils.setWhiteStatusBar(getActivity());
            backButton.setImageResource(R.drawable.ic_title_panel_back_normal);
        }
    }

    /**
     * Builds the adapter over the current history list. Each tag view is inflated from
     * item_history_tv against tagLayout without being attached, and a click searches the keyword
     * at that position through the listener, passing a null URL.
     */
    private void setupTags() {

        historyItems = history.getHistory();
        tagAdapter = new TagAdapter<String>(historyItems) {
            @Override
            public View getView(FlowLayout parent, int position, String keyword) {
                TextView tvTag = (TextView) inflater.inflate(R.layout.item_history_tv, tagLayout, false);
                tvTag.setText(keyword);
                return tvTag;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                String keyword = historyItems.get(position);

                listener.search(keyword, null);
                return true;
            }
        });
    }


    /**
     * Converts dp to pixels using the display density and truncates toward zero. Example: 58 dp at
     * density 2.0 gives 116 px.
     */
    private int dpToPx(Context context, int dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Built only once. The initial selection indexes SearchPopupWindow.Selected by
     * history.getEngine(), so the stored engine must be a valid enum position. A tapped position
     * is saved as the new engine index, so the item order must match the indices used by
     * updateEngineIcon and by SearchActivity's engine logging.
     */
    private void setupPopup() {
        if (null == popupWindow) {
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();

            popupWindow = new SearchPopupWindow(getContext(), configuration.screenWidthDp - 36, ViewGroup.LayoutParams.WRAP_CONTENT,
                SearchPopupWindow.Selected.values()[history.getEngine()]);
            popupWindow.setAnchorView(engineSelector);
            popupWindow.setDropDownGravity(Gravity.BOTTOM);
            popupWindow.setVerticalOffset(dpToPx(getContext(), 0));
            // The negative offset moves the popup 58 dp to the left of the selector it is anchored
            // to.
            popupWindow.setHorizontalOffset(-(dpToPx(getContext(), 58)));

            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupWindow.select(position);
                    history.setEngine(position);
                    updateEngineIcon();
                    dismissPopup();
                }
            });
        }
    }

    private void bindListeners() {

        clearButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Non-empty text shows the clear button; emptying the box reloads the history tags and
            // hides the button again.
            @Override
            public void afterTextChanged(Editable s) {
                if (searchInput.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    hasText = true;
                } else {
                    refreshHistory();
                    clearButton.setVisibility(View.GONE);
                }
                lastTypeTime = System.currentTimeMillis();
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The raw text is passed on; SearchActivity trims it and shows a toast when it is
                // blank. Every editor action returns true, so actions other than search are
                // consumed without any effect.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    listener.hideSoftInput(v);
                    String keyword = searchInput.getText().toString();
                    listener.search(keyword, null);
                    return true;
                }
                return true;
            }
        });
        contentLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        engineSelector.setOnClickListener(this);

        privacyButton.setOnClickListener(this);
        deleteHistoryButton.setOnClickListener(this);
    }

    private void setEmptyVisible(boolean isVisible) {
        emptyLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Engine 0 shows ic_google_search and engine 1 shows ic_ddgo_search; any other value leaves
     * the icon as it was.
     */
    private void updateEngineIcon() {
        int engine = history.getEngine();
        switch (engine) {
        case 0:
            engineIcon.setImageResource(R.drawable.ic_google_search);
            break;

        case 1:
            engineIcon.setImageResource(R.drawable.ic_ddgo_search);
            break;
        }

    }

    /**
     * Finds the bottom edge of contentLayout on screen and compares it with two thirds of the
     * screen height. Example: on a 1920 px screen the limit is 1280, so a bottom edge at 900 only
     * hides the keyboard, while one at 1500 calls goBack with closeType.
     */
    private void expandSearch(final int closeType) {

        int[] location = new int[2];
        contentLayout.getLocationOnScreen(location);

        int bottom = location[1] + contentLayout.getHeight();

        int limit = (int) (ScreenUtils.getScreenHeight(context) * 2 / 3f);

        if (bottom < limit) {
            listener.hideSoftInput(backButton);
        } else {
            listener.goBack(closeType);
        }
    }

    private void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Closes the keyboard and any earlier dialog before showing a new one. Positive clears the
     * stored history and refreshes the tags; negative only logs; any other button returns without
     * logging. However the dialog is dismissed, the keyboard is toggled again, unless the view
     * was torn down meanwhile.
     */
    private void showClearDialog() {
        listener.hideSoftInput(searchInput);
        SearchLogger.logEvent("search_history_clear");
        dismissClearDialog();
        clearDialog = FeedbackDialogs.showAlert(context, "",
            getString(R.string.clear_history_massage), getString(R.string.btn_clear),
            getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String action;
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        action = "search_history_clear_positive";
                        history.clear();
                        refreshHistory();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        action = "search_history_clear_negative";
                        break;

                    default:
                        return;
                    }

                    SearchLogger.logEvent(action);
                }
            });
        clearDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != listener) {
                    listener.toggleSoftInput();
                }
            }
        });
    }

    private void dismissClearDialog() {
        if (null != clearDialog) {
            clearDialog.dismiss();
            clearDialog = null;
        }
    }

    /**
     * Drops the listener, dismisses the popup and dialog and clears context, so code that runs
     * later must not rely on listener or context.
     */
    @Override
    public void onDestroyView() {
        if (null != suggestTask) {
            LooperCenter.getInstance().post("io", new Runnable() {
                @Override
                public void run() {
                    suggestTask.runTask();
                }
            });
        }
        listener = null;
        super.onDestroyView();
        dismissPopup();
        dismissClearDialog();
        context = null;
    }

    /**
     * Reapplies the privacy look each time onResume() runs, after the superclass's handling.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyPrivacyTheme();
    }

    /**
     * Order matters: history must be loaded before setupPopup and updateEngineIcon read the
     * engine, and setupTags must create tagAdapter before refreshHistory uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_history, container, false);

        // Tag views are inflated with an inflater built from getActivity(), not with the one passed in here.
        this.inflater = LayoutInflater.from(getActivity());

        this.titleLayout = rootView.findViewById(R.id.searchTitleLayout);
        this.searchTextLayout = rootView.findViewById(R.id.search_text_ly);
        this.emptyLayout = rootView.findViewById(R.id.history_empty);
        this.emptyText = rootView.findViewById(R.id.empty_text);
        this.emptyText.setText(R.string.no_search_history);

        contentLayout = rootView.findViewById(R.id.content_layout);
        searchInput = rootView.findViewById(R.id.search_text);
        clearButton = rootView.findViewById(R.id.search_text_del);
        backButton = rootView.findViewById(R.id.back);
        engineIcon = rootView.findViewById(R.id.iv_seach_select);
        engineSelector = rootView.findViewById(R.id.llyt_search_select);
        privacyButton = rootView.findViewById(R.id.iv_privacy);
        deleteHistoryButton = rootView.findViewById(R.id.iv_delete_history);
        tagLayout = rootView.findViewById(R.id.id_flowlayout);

        history = SearchHistory.getInstance(context);
        setupPopup();
        updateEngineIcon();
        setupTags();
        bindListeners();

        refreshHistory();
        return rootView;
    }

    /**
     * The host context must implement ListenerProvider; in SearchActivity, createListener returns
     * its single shared SearchCallbacks instance.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        ListenerProvider provider = (ListenerProvider) context;
        if (null == provider) {
            throw new NullPointerException("activity must implements ISearchHandle");
        }

        listener = provider.createListener();
        if (null == listener) {
            throw new NullPointerException("ISearchListener can not be null");
        }
    }

    /**
     * Called by SearchActivity after a search, so the new entry appears at once.
     */
    public void addHistory(String keyword) {
        history.add(keyword);
        refreshHistory();
    }

    /**
     * Hands the current list to the adapter, and reveals the empty layout when it is empty.
     */
    public void refreshHistory() {
        boolean isEmpty = true;
        List<String> historyItems = history.getHistory();
        if (!historyItems.isEmpty()) {
            isEmpty = false;
        }
        this.historyItems = historyItems;
        tagAdapter.setData(historyItems);
        tagAdapter.notifyDataChanged();
        setEmptyVisible(isEmpty);
    }

    /**
     * Null or empty keywords are ignored. Otherwise it fills the box with the cursor at the end,
     * toggles the keyboard and reloads the tags; SearchActivity calls it once isAdded() returns true.
     */
    public void setKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        listener.toggleSoftInput();
        refreshHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.search_text_del:
            searchInput.setText("");
            break;

        case R.id.content_layout:
            // Content taps pass 0, which SearchActivity ignores while its stack holds a single
            // entry; the back button passes 1, which always goes back.
            expandSearch(0);
            break;

        case R.id.back:
            listener.goBack(1);
            break;

        case R.id.llyt_search_select:
            showPopup();
            break;

        case R.id.iv_privacy:
            // Flips the stored flag, tells the user, saves it and broadcasts "event_private_mode"
            // with the new value through NotificationCenter; the analytics event is logged only
            // when privacy mode is turned on.
            boolean privacyMode = !PreferenceUtils.getBoolean(context, "privacy_mode", false);
            ToastUtil.showToast(context, privacyMode ? R.string.toast_privacy_switch_on : R.string.toast_privacy_switch_off, false);
            PreferenceUtils.putBoolean(context, "privacy_mode", privacyMode);
            NotificationCenter.getInstance().dispatch("event_private_mode", Boolean.valueOf(privacyMode));
            if (privacyMode) {
                Bundle bundle = new Bundle();
                bundle.putString("page", "search");
                EventTracker.logEvent("incognito_click", bundle);
            }
            applyPrivacyTheme();

            break;

        case R.id.iv_delete_history:
            showClearDialog();
            break;
        }
    }

    /**
     * Relies on setupPopup having built popupWindow in onCreateView.
     */
    private void showPopup() {
        popupWindow.show();
    }
}
