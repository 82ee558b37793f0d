package com.briteria.wink.request;

import android.net.Uri;

import com.briteria.wink.Resource;

/**
 * A plain file to fetch by URL; its key is "url_" and a hash of the URL, its title and
 * extension come from the URL's last path segment.
 */
public class SimpleURLResource implements Resource {

    String mKey;
    String mTitle;
    String mURL;
    String mMimeType;
    String mExt;
    private int id;

    public SimpleURLResource() {
    }

    public SimpleURLResource(String url) {
        mURL = url;
        mKey = "url_" + Integer.toHexString(url.hashCode());
        String name = Uri.parse(url).getLastPathSegment();
        mTitle = name == null ? url : name;
        int dot = mTitle.lastIndexOf('.');
        if (dot > 0 && dot < mTitle.length() - 1) {
            mExt = mTitle.substring(dot + 1);
        }
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUrl() {
        return mURL;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
