/*
 * Holds one listed video site: its icon resource, source, title, group index and domain. Equality
 * and hashing use only the domain, so two items with the same domain match in sets and maps
 * whatever their group or title.
 */
package com.vd.vshining.main;

import com.vd.vshining.video.VideoSource;

public class VideoItem {
    /**
     * -1 marks an item whose icon was never set.
     */
    private int iconRes = -1;
    private VideoSource source;
    private String title;
    public int groupIndex = 0;
    private String domain;
    public int getIconRes() {
        return iconRes;
    }
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setSource(VideoSource source) {
        this.source = source;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public VideoSource getSource() {
        return source;
    }

    public void setSortOrder(int sortOrder) {
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getTitle() {
        return title;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object other) {
        // Requires a non-null domain on this item and a VideoItem argument; otherwise a
        // NullPointerException or ClassCastException is thrown.
        return domain.equals(((VideoItem) other).domain);
    }

    @Override
    public int hashCode() {
        return domain.hashCode();
    }
}
