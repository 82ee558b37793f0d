/*
 * Holds the fields of one search result as plain get and set pairs with no checks, so every field
 * starts null and keeps whatever value was last set.
 */
package com.vd.vshining.search.video;

import android.graphics.Bitmap;

/** One video hit of a SearchSource page: title, link, duration, post date, thumbnail and site name. */
public class SearchItem {
    private String title;
    private String url;
    private String durText;
    private String durTime;
    private String postText;
    private String postTime;
    /**
     * The image itself is held here, not a link to it, so each item keeps a reference to its
     * Bitmap for as long as the item is reachable.
     */
    private Bitmap thumbnail;
    private String siteName;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDurText() { return durText; }
    public void setDurText(String durText) { this.durText = durText; }
    public String getDurTime() { return durTime; }
    public void setDurTime(String durTime) { this.durTime = durTime; }
    public String getPostText() { return postText; }
    public void setPostText(String postText) { this.postText = postText; }
    public String getPostTime() { return postTime; }
    public void setPostTime(String postTime) { this.postTime = postTime; }
    public Bitmap getThumbnail() { return thumbnail; }
    public void setThumbnail(Bitmap thumbnail) { this.thumbnail = thumbnail; }
    public String getSiteName() { return siteName; }
    public void setSiteName(String siteName) { this.siteName = siteName; }
}
