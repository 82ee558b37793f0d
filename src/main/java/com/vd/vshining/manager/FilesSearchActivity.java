/*
 * Search screen over downloads: it takes a starting keyword from the launching intent, asks
 * DownloadManager for matches and lists them newest first, showing an empty view when there are
 * none. The keyboard's search action or onSearch rereads the text box, rejects an empty query with
 * a toast, hides the keyboard and reloads the results.
 */
package com.vd.vshining.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.ToolbarActivity;
import app.common.base.util.CollectionUtils;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.util.ToastUtil;
import com.briteria.wink.request.DownloadInfo;
import com.briteria.wink.util.NumberUtils;
import com.briteria.wink.util.ObjectUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilesSearchActivity extends ToolbarActivity {

    RecyclerView recyclerView;
    DownloadedListAdapter adapter;
    EditText searchInput;
    String keyword;
    private RelativeLayout emptyView;

    /**
     * Orders newest first by tracer timestamp, then by id descending, then by title ignoring case;
     * for example, two entries with equal timestamps and ids 5 and 9 put id 9 first.
     */
    Comparator<DownloadInfo> sortComparator = new Comparator<DownloadInfo>() {
        @Override
        public int compare(DownloadInfo lhs, DownloadInfo rhs) {
            int c;
            c = NumberUtils.compare(rhs.getTracer().timestamp, lhs.getTracer().timestamp);
            if (c == 0) {
                c = NumberUtils.compare(rhs.getId(), lhs.getId());
                if (c == 0) {
                    c = ObjectUtils.compare(lhs.getTitle(), rhs.getTitle(), String.CASE_INSENSITIVE_ORDER);
                }
            }
            return c;
        }
    };

    private void initViews() {
        recyclerView = findViewById(R.id.recycle_view);
        searchInput = findViewById(R.id.search_text);
        emptyView = findViewById(R.id.item_no_content);

        emptyView.setVisibility(View.GONE);
    }

    private void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) (view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DownloadedListAdapter(this, null);
        recyclerView.setAdapter(adapter);

        Intent intent = getIntent();
        // The keyword is null when the intent has no extra; it is searched unchanged on the first
        // load.
        keyword = intent.getStringExtra("search_key");

        searchInput.setText(keyword);
        Editable etext = searchInput.getText();
        // Puts the cursor at the end of the prefilled text.
        Selection.setSelection(etext, etext.length());

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onSearch(textView);
                }

                // Returns true for every editor action, so actions other than search are also
                // reported as handled.
                return true;
            }
        });
    }

    private void loadResults() {
        List<DownloadInfo> result = DownloadManager.getInstance().searchDownloads(keyword);

        if (!CollectionUtils.isEmpty(result)) {
            // Sorts the returned list in place, so the adapter receives that same list already in
            // order.
            Collections.sort(result, sortComparator);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.setItems(result);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
        initViews();
        setTitle(R.string.title_download_manager);
        setupBackButton();

        setupList();
        loadResults();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_files_search;
    }


    public void onDeleteClick(View view) {
        // Clears the box and closes the screen only when it holds text; with an empty box the tap
        // does nothing.
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            searchInput.setText("");
            finish();
        }
    }

    public void onSearch(View view) {

        keyword = searchInput.getText().toString();

        // keyword is overwritten before this check, so after a rejected empty search it holds the
        // empty text while the list still shows the earlier results.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast(this, R.string.search_empty_tip, true);
            return;
        }

        hideSoftInput(view);
        loadResults();
    }
}
