/*
 * Builds, once per process, a list of VideoItem groups from the catalog's popular, embed and
 * restricted source arrays, tagged with group index 0, 1 and 2. Each item takes its icon from the
 * catalog's icon table at the source's catalog index, or a default icon when the source is not in
 * the catalog.
 */
package com.vd.vshining.main;

import android.content.Context;

import com.vd.vshining.video.VideoSource;
import com.vd.vshining.video.VideoSourceCatalog;
import com.videodownloader.freevideodownloadhelper.R;

import java.util.ArrayList;
import java.util.List;

import app.common.base.util.CollectionUtils;

public class VideoListManager {
    /**
     * Created on the first getInstance call. Later calls ignore their context.
     */
    private static VideoListManager instance;
    private List<List<VideoItem>> groups;

    public VideoListManager(Context context) {

        context.getApplicationContext();

        groups = new ArrayList<List<VideoItem>>();
        List<List<VideoItem>> initialGroups = buildGroups();
        // buildGroups returns null only when all three arrays are empty; groups then stays an
        // empty list.
        if (!CollectionUtils.isEmpty(initialGroups)) {
            this.groups.addAll(initialGroups);
        }
    }

    public static VideoListManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoListManager(context);
        }
        return instance;
    }

    private void addSourceGroup(VideoSource[] srcs, int groupIndex, List<List<VideoItem>> output) {
        List<VideoItem> bucket = new ArrayList<VideoItem>();
        for (VideoSource src : srcs) {
            VideoItem item = new VideoItem();
            int sortOrder;
            // A negative index means the source is not in the catalog, so the default icon and
            // Integer.MAX_VALUE are used.
            int idx = VideoSourceCatalog.indexOfSource(src);
            if (idx >= 0) {
                // Relies on sourceIcons being indexed the same way as indexOfSource.
                item.setIconRes(VideoSourceCatalog.sourceIcons[idx]);
                sortOrder = idx;
            } else {
                item.setIconRes(R.drawable.ic_default);
                sortOrder = Integer.MAX_VALUE;
            }
            item.setSortOrder(sortOrder);
            item.setSource(src);
            item.setDomain(src.getDomainAuthority());
            item.setTitle(src.getTitle());
            item.groupIndex = groupIndex;
            bucket.add(item);
        }
        // Added even when empty, so each group's list position equals its groupIndex.
        output.add(bucket);
    }

    private List<List<VideoItem>> buildGroups() {
        int popularCount = VideoSourceCatalog.popularSources.length;
        int embedCount = VideoSourceCatalog.embedSources.length;
        int restrictedCount = VideoSourceCatalog.restrictedSources.length;
        // If any one array is non-empty, all three groups are built, and the empty ones become
        // empty lists.
        if (popularCount == 0 && embedCount == 0 && restrictedCount == 0) {
            return null;
        }
        ArrayList<List<VideoItem>> result = new ArrayList<List<VideoItem>>();
        //group 0
        addSourceGroup(VideoSourceCatalog.popularSources, 0, result);
        //group 1
        addSourceGroup(VideoSourceCatalog.embedSources, 1, result);
        //group 2
        addSourceGroup(VideoSourceCatalog.restrictedSources, 2, result);

        return result;
    }

    public List<List<VideoItem>> getGroups() {
        // Copies only the outer list. The inner lists are shared, so changes to them affect the
        // manager's state.
        return new ArrayList<List<VideoItem>>(groups);
    }

    public List<VideoItem> getAddedSites() {
        // Flattens groups in order, so groups of sizes 2, 0 and 3 give five items with group 0's
        // items first.
        List<VideoItem> sites = new ArrayList<VideoItem>();
        for (List<VideoItem> group : groups) {
            sites.addAll(group);
        }
        return sites;
    }
}
