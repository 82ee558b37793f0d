package com.vd.vshining.search;

import android.view.View;

public abstract class SearchListener {

    public abstract void onSearch(String word);

    public abstract void onDismiss();

    public abstract void onItemClick(View v);

    public abstract void onPageSelected(int pos);

    public abstract void onSearchResult(String website, String word);
}
