/*
 * Hosts the search screen, swapping a history fragment and a browser fragment inside one container
 * and turning launch intents, shared text and fragment callbacks into searches. Fragments reach
 * the activity only through the single SearchCallbacks instance that createListener hands out. An
 * IntStack of mode values records which screens the back key returns to, while mode tracks the
 * fragment currently shown. switchMode changes what is visible without touching the stack;
 * setMode, or a direct push, updates the stack once a search has reached its fragment. Every query
 * goes through performSearch, which decides between a direct URL and a search-engine URL.
 */
package com.vd.vshining.search.gp;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.vd.vshining.newmain.MainActivity;
import com.vd.vshining.search.IntStack;
import com.vd.vshining.search.ListenerProvider;
import com.vd.vshining.search.SearchListener;
import com.vd.vshining.search.SearchLogger;
import com.vd.vshining.search.browser.BrowserFragment;
import com.vd.vshining.search.history.HistoryFragment;
import com.vd.vshining.search.history.SearchHistory;
import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoSourceCatalog;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.core.ActivityHolder;
import com.briteria.common.util.ToastUtil;

import app.activity.ClickGuardActivity;
import app.stats.EventTracker;
import app.util.Logger;

public class SearchActivity extends ClickGuardActivity implements ListenerProvider {

    /**
     * Mode values kept in mode and on the stack; the initial mode 0 means no fragment is shown
     * yet, and switchMode ignores values below 1.
     */
    private static final int HISTORY = 1;
    private static final int BROWSER = 3;

    /**
     * Created lazily by createListener and shared by every fragment that attaches, so all
     * fragments call back into the same object.
     */
    private SearchCallbacks listener;
    /**
     * Mode whose fragment is on screen; onBackPressed sets it to the popped value before
     * switching, so switchMode hides the fragment being left.
     */
    private int mode;
    /**
     * Fragment last shown by switchMode or picked up again in onAttachFragment; the search and
     * back logic checks its type to decide what to do.
     */
    private Fragment currentFragment = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate to the fragment container view, whose window token is used to close the
     * keyboard.
     */
    private LinearLayout fragmentContainer;
    private boolean autoSearchPending;

    /**
     * Back stack of modes. Example: a browser search from an empty stack gives [BROWSER]; opening
     * history then gives [BROWSER, HISTORY]; back pops HISTORY and shows the browser again.
     */
    private IntStack stack = new IntStack();
    /**
     * Origin label from the "intent_from" extra, or "history record" when SearchCallbacks.search
     * runs; it is passed to BrowserFragment.loadUrl with every web search.
     */
    private String source;
    /**
     * One-shot flag set when a launch auto-searches; the next updateSoftInputMode keeps the
     * keyboard hidden and then clears it.
     */
    private boolean softInputPending = false;

    @Override
    public SearchListener createListener() {
        if (null == listener) {
            listener = new SearchCallbacks();
        }
        return listener;
    }


    /**
     * Uses the deprecated toggle call, so the keyboard flips between shown and hidden no matter
     * which view has focus.
     */
    @SuppressWarnings("deprecation")
    public void toggleSoftInput() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public void hideSoftInput(View v) {
        // A null view, or a view without a context, makes this a no-op; otherwise the keyboard is
        // closed for that view's window.
        if (v == null) {
            return;
        }
        Context context = v.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Keeps currentFragment in step with the mode on top of the back stack when a fragment
        // attaches, and ignores attaches of the other fragment type.
        int peek = stack.peek();
        switch (peek) {
        case BROWSER:
            if (fragment instanceof BrowserFragment) {
                currentFragment = fragment;
            }
            break;

        case HISTORY:
            if (fragment instanceof HistoryFragment) {
                currentFragment = fragment;
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // A browser that reports it can go back consumes the key, so the stack and mode stay
        // untouched.
        if (currentFragment instanceof BrowserFragment) {
            BrowserFragment browserFragment = (BrowserFragment) currentFragment;
            if (browserFragment.canGoBack()) {
                return;
            }
        }
        hideSoftInput(fragmentContainer);
        // Example with two browser searches in a row: the stack is [BROWSER, BROWSER]; popping
        // leaves BROWSER on top, and switchMode returns early because mode already equals it, so
        // this press changes nothing visible.
        this.mode = stack.pop();
        if (stack.size() > 0) {
            switchMode(stack.peek());
        } else {
            // With the stack empty the activity closes; if autoSearchPending is set and this is
            // the only live activity, MainActivity is started first.
            if (autoSearchPending && ActivityHolder.activityCount() == 1) {
                startActivity(new Intent(this, MainActivity.class));
            }
            // Exceptions from the default back handling are logged instead of propagating.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Looks fragments up by their class's simple name, the same tag addFragment uses, so each type
     * is created at most once per FragmentManager. A new fragment is added in its own committed
     * transaction before it is returned; unknown modes return null.
     */
    private Fragment obtainFragment(FragmentManager fm, int mode) {
        Fragment fragment;
        switch (mode) {
        case BROWSER:
            String browserTag = BrowserFragment.class.getSimpleName();
            fragment = fm.findFragmentByTag(browserTag);
            if (null != fragment) {
                return fragment;
            }
            fragment = new BrowserFragment();
            break;

        case HISTORY:
            String historyTag = HistoryFragment.class.getSimpleName();
            fragment = fm.findFragmentByTag(historyTag);
            if (null != fragment) {
                return fragment;
            }
            fragment = new HistoryFragment();
            break;

        default:
            return null;
        }

        addFragment(fm, fragment);

        return fragment;
    }

    private void setMode(int mode) {
        // Pushing any mode other than history first removes HISTORY from the stack, so back from a
        // web page skips the history screen; history itself is pushed on top of whatever is there.
        if (mode != HISTORY) {
            stack.remove(HISTORY);
        }

        stack.push(mode);
    }

    private void addFragment(FragmentManager fm, Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.search_fragment, fragment, fragment.getClass().getSimpleName());
        ft.commit();
    }

    /**
     * Shows the history fragment, then hands it the keyword once isAdded() returns true, reposting
     * itself every 20 ms until then. Each retry calls switchMode again, which returns early
     * because mode is already HISTORY. If currentFragment is not a HistoryFragment, for example
     * while finishing, nothing happens and no retry is scheduled.
     */
    private void searchInHistory(final String keyword) {
        switchMode(HISTORY);
        if (currentFragment instanceof HistoryFragment) {
            HistoryFragment fragment = (HistoryFragment) currentFragment;
            if (fragment.isAdded()) {
                fragment.setKeyword(keyword);
                setMode(HISTORY);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchInHistory(keyword);
                    }
                }, 20);
            }
        }
    }

    /**
     * Same retry pattern as searchInHistory: the URL is loaded with the current source only after
     * isAdded() returns true, and BROWSER is then recorded on the stack.
     */
    private void searchInWeb(final String url, final boolean urlHasSuffix) {
        switchMode(BROWSER);
        if (currentFragment instanceof BrowserFragment) {
            BrowserFragment fragment = (BrowserFragment) currentFragment;
            if (fragment.isAdded()) {
                fragment.loadUrl(url, urlHasSuffix, source);
                setMode(BROWSER);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchInWeb(url, urlHasSuffix);
                    }
                }, 20);
            }
        }
    }

    /**
     * Returns true only when shared or viewed text produced a search; a restored instance always
     * returns false, so the same intent is not searched again after recreation.
     */
    private boolean handleIntent(Intent intent, Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            return false;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        String type = intent.getType();
        String keyword = null;

        // ACTION_SEND needs a MIME type and supplies EXTRA_TEXT; ACTION_VIEW supplies the data URI
        // as text.
        if (action.equals(Intent.ACTION_SEND) && !TextUtils.isEmpty(type)) {
            keyword = intent.getStringExtra(Intent.EXTRA_TEXT);
        } else if (action.equals(Intent.ACTION_VIEW)) {

            keyword = intent.getDataString();
        }
        if (!TextUtils.isEmpty(keyword)) {

            // Drop any text that precedes the URL scheme in shared text
            String httpPrefix = "http://";
            String httpsPrefix = "https://";

            if (!keyword.contains(httpPrefix)) {
                if (keyword.contains(httpsPrefix)) {
                    keyword = keyword.substring(keyword.indexOf(httpsPrefix), keyword.length());
                }

            } else {
                keyword = keyword.substring(keyword.indexOf(httpPrefix), keyword.length());

            }

            performSearch(keyword, false);
            return true;
        }

        return false;
    }

    /**
     * Replaces text that matches a VideoSourceCatalog title, ignoring case, with that source's
     * domain authority and logs the redirect; otherwise the trimmed text is returned. Null entries
     * are skipped and the last matching title wins. The comparison uses the untrimmed argument, so
     * callers pass text that is already trimmed.
     */
    private String resolveDomain(String domain) {
        String domainAuthority = domain.trim();
        for (VideoSource videoSource : VideoSourceCatalog.sources) {
            if (null == videoSource) {
                continue;
            }
            if (domain.equalsIgnoreCase(videoSource.getTitle())) {
                domainAuthority = videoSource.getDomainAuthority();
                SearchLogger.logSearchRedirect(domain);
            }
        }

        return domainAuthority;
    }

    /**
     * Does nothing for modes below 1, for the mode already shown, or while finishing. Otherwise
     * one transaction hides the current mode's fragment and shows the destination's, creating
     * either through obtainFragment if needed. mode is updated before the commit, which runs
     * later, so the searches poll the fragment afterwards.
     */
    private void switchMode(int destination) {
        if (destination >= 1) {
            if (destination == this.mode) {
                return;
            }

            if (isFinishing()) {
                return;
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            if (0 != this.mode) {
                Fragment fragment = obtainFragment(fm, this.mode);
                if (null != fragment) {
                    ft.hide(fragment);
                }
            }

            currentFragment = obtainFragment(fm, destination);
            if (null != currentFragment) {
                ft.show(currentFragment);
            }

            this.mode = destination;

            ft.commit();
        }
    }

    /**
     * Intent actions take priority. Otherwise the "keyword", "intent_from", "intent_auto_search"
     * (default true) and "intent_search_word_only" extras choose between a direct search, a
     * prefilled history screen and an empty history screen.
     */
    private void handleLaunch(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (handleIntent(intent, savedInstanceState)) {
            return;
        }

        String keyword = intent.getStringExtra("keyword");
        source = intent.getStringExtra("intent_from");

        if (keyword != null && !TextUtils.isEmpty(keyword.trim())) {
            keyword = keyword.trim();
            // With auto search turned off, the keyword only prefills the history screen.
            if (!intent.getBooleanExtra("intent_auto_search", true)) {
                searchInHistory(keyword);
                return;
            }
            softInputPending = true;

            boolean isOnlyWord = intent.getBooleanExtra("intent_search_word_only", false);
            performSearch(keyword, isOnlyWord);

        } else {
            // switchMode leaves the stack alone, so HISTORY is pushed here for a later back press
            // to pop.
            switchMode(HISTORY);
            stack.push(HISTORY);
        }
    }

    private void performSearch(final String keyword, final boolean isOnlyWord) {
        String trim = keyword.trim();
        if (TextUtils.isEmpty(trim)) {
            ToastUtil.showToast(this, R.string.search_keyword_empty, false);
            return;
        }

        hideSoftInput(fragmentContainer);

        String domain = resolveDomain(trim);
        // Word-only searches load the engine URL for the text and log the engine used, reporting 0
        // as "google" and any other value as "duck".
        if (isOnlyWord) {
            SearchHistory history = SearchHistory.getInstance(this);
            String realUrl = history.getEngineUrl() + domain;
            searchInWeb(realUrl, false);
            Bundle bundle = new Bundle();
            bundle.putString("engine", SearchHistory.getInstance(this).getEngine() == 0? "google":"duck");
            EventTracker.logEvent("search_engine_use", bundle);
        } else if (domain.startsWith("http://") || domain.startsWith("https://")) {
            searchInWeb(domain, true);
        } else if (domain.contains(".")) {
            searchInWeb("http://" + domain, false);

        } else {
            SearchHistory history = SearchHistory.getInstance(this);
            String realUrl = history.getEngineUrl() + domain;
            searchInWeb(realUrl, true);
        }

        // Through the history fragment the entry also appears on screen at once; otherwise it goes
        // straight to SearchHistory.
        Fragment fragment = currentFragment;
        if (fragment instanceof HistoryFragment) {
            ((HistoryFragment) fragment).addHistory(trim);
        } else {
            SearchHistory history = SearchHistory.getInstance(this);
            if (null != history) {
                history.add(trim);
            }
        }
    }

    /**
     * Bridge through which fragments ask the activity to manage the keyboard, go back, search or
     * open history.
     */
    class SearchCallbacks extends SearchListener {
        @Override
        public void toggleSoftInput() {
            SearchActivity.this.toggleSoftInput();
        }

        @Override
        public void hideSoftInput(View v) {
            SearchActivity.this.hideSoftInput(v);
        }

        @Override
        public void goBack(int closeType) {
            if (closeType == 0) {
                /*如果开始就在History则返回执行原先的动作，否则执行退出搜索页面*/
                if (stack.size() == 1) {
                    return;
                }
            }
            onBackPressed();
        }

        @Override
        public void search(String keyword, String url) {
            // The url argument is ignored; searches started from history are tagged with the
            // "history record" source.
            source = "history record";
            performSearch(keyword, false);
        }

        @Override
        public void openHistory(String keyword) {
            searchInHistory(keyword);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_plus);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // This container is the view whose window token hideSoftInput uses when searches and back
        // presses close the keyboard.
        fragmentContainer = findViewById(R.id.search_fragment);

        // requestPermissions may call finish(), but handleLaunch still runs afterwards in this
        // same call.
        requestPermissions();

        handleLaunch(savedInstanceState);
    }

    /**
     * Returns at once when storage write permission is already granted. If the system says a
     * rationale should be shown, the activity closes instead of asking again; otherwise it asks
     * with request code 1000, which onRequestPermissionsResult answers.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions() {
        final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, writePermission)) {
            return;
        }

        if (shouldShowRequestPermissionRationale(writePermission)){
            Logger.e("SearchActivity", "shouldShowRequestPermissionRationale success!");
            finish();
            return;
        }
        requestPermissions(new String[]{writePermission}, 1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return the new intent inside handleLaunch; passing null means
        // every new intent is handled, even though handleIntent skips restored instances.
        setIntent(intent);

        handleLaunch(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        Logger.logFormat("baseActivity", "requestCode: %d", requestCode);
        if (requestCode == 1000) {
            // Only a denial of the request made in requestPermissions closes the activity; an
            // empty result array leaves it open.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
                return;
            }
        }
    }

    /**
     * A pending auto-search hides the keyboard once. After that the history screen resizes the
     * window and shows the keyboard, while the browser leaves the keyboard state unchanged.
     */
    private void updateSoftInputMode() {
        if (softInputPending) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            softInputPending = false;
        } else {
            if (currentFragment instanceof HistoryFragment) {
                getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            }
        }
    }

    @Override
    protected void onResume() {
        // Applied before super.onResume, so the mode is already in place as the activity resumes.
        updateSoftInputMode();
        super.onResume();

        // Logged with an empty bundle on every resume, not only on the first display.
        Bundle bundle = new Bundle();
        EventTracker.logEvent("search_page_display", bundle);
    }
}
