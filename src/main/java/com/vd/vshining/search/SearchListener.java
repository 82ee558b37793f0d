/*
 * Abstract callbacks a search screen calls for soft input, going back, searching and opening
 * history.
 */
package com.vd.vshining.search;

import android.view.View;

public abstract class SearchListener {

    public abstract void toggleSoftInput();

    public abstract void hideSoftInput(View v);

    public abstract void goBack(int closeType);

    public abstract void search(String keyword, String url);

    public abstract void openHistory(String keyword);
}
