/*
 * Shows the site list in a vertical RecyclerView backed by SiteListAdapter. Once the content view
 * is ready, it finds the list and attaches a layout manager, a divider and the adapter. It then
 * fills the added sites and subscribes to SitesChangedEvent, so each such event refills the list.
 * The subscription is dropped in onDestroy.
 */
package com.vd.vshining.site;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.activity.ToolbarActivity;
import com.vd.vshining.main.VideoListManager;
import com.vd.widget.DividerItemDecoration;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.NotificationListener;

public class EditSitesActivity extends ToolbarActivity implements NotificationListener<SitesChangedEvent> {
    private RecyclerView recyclerView;
    private SiteListAdapter adapter;

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new SiteListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void refreshSites() {
        adapter.setAddedSites(VideoListManager.getInstance(this).getAddedSites());
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView) {
        setTitle(R.string.edit_sites);
        // The order matters: findViews must run first because setupRecyclerView uses recyclerView,
        // and refreshSites must come after setupRecyclerView because it writes into the adapter
        // created there.
        findViews();
        setupRecyclerView();
        refreshSites();
        setupBackButton();
        NotificationCenter.getInstance().register(SitesChangedEvent.class, this);
    }

    @Override
    public void onNotify(SitesChangedEvent event) {
        refreshSites();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_edit_sites;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onContentViewReady, so no SitesChangedEvent reaches this
        // activity after it is destroyed.
        NotificationCenter.getInstance().unregister(SitesChangedEvent.class, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
