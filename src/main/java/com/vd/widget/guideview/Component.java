package com.vd.widget.guideview;

import android.view.LayoutInflater;
import android.view.View;

/** A view shown by a Guide next to the highlighted target (below it, or above it near the bottom). */
public interface Component {
    View getView(LayoutInflater inflater);
}
