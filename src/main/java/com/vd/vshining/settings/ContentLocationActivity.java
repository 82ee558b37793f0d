/*
 * Lets the user pick a content region from a fixed list, then restarts the main screen with it.
 * setupRecyclerView creates the adapter before loadRegions fills it, because loadRegions
 * dereferences the adapter field. A tap stores the item's code through RegionPrefs, and
 * RegionAdapter reads that value back when binding rows to decide which one is checked.
 */
package com.vd.vshining.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.activity.ToolbarActivity;
import app.stats.EventTracker;
import app.util2.RegionPrefs;

import com.vd.vshining.main.list.BaseListAdapter;
import com.vd.vshining.newmain.MainActivity;
import com.vd.widget.DividerItemDecoration;
import com.videodownloader.freevideodownloadhelper.R;
import com.briteria.common.core.ActivityHolder;

import java.util.List;

public class ContentLocationActivity extends ToolbarActivity {

    private RecyclerView recyclerView;
    private RegionAdapter adapter;

    private void findViews() {
        recyclerView = findViewById(R.id.recycle_view);
    }

    private void loadRegions(){
        RegionLoader regionLoader = new RegionLoader(this);
        List<RegionItem> items = regionLoader.load();
        adapter.setItems(items);
    }

    private void setupRecyclerView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new RegionAdapter(this, R.layout.item_content_location);
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<RegionItem>() {
            @Override
            public void onItemClick(View view, int position, RegionItem item) {
                // Tracing "India": region is 404, RegionPrefs stores 404, and the event carries
                // region_mcc "404".
                int region = item.getMcc();
                item.setSelected(true);
                RegionPrefs.setRegion(region,ContentLocationActivity.this);
                adapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putString("region_mcc", String.valueOf(region));
                EventTracker.logEvent("select_reion",bundle);
                // The region is saved and the event logged before other activities are handed to
                // ActivityHolder.finishAllExcept and MainActivity is started.
                ActivityHolder.finishAllExcept(ContentLocationActivity.this);
                startActivity(new Intent(ContentLocationActivity.this, MainActivity.class));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView){
        setTitle(R.string.select_region);
        setupBackButton();
        findViews();
        setupRecyclerView();
        loadRegions();
    }

    @Override
    protected int getContentLayoutId(){
        return R.layout.activity_content_location;
    }
}
