/*
 * A modal list popup with one row per Selected value. The row whose position equals the stored
 * index is drawn in the accent colour, and the rest in black.
 */
package com.vd.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;

/** The search-engine picker: one row per Selected value, the selected one highlighted. */
public class SearchPopupWindow extends ListPopupWindow {
    /** In index order: 0 Google, 1 DuckDuckGo. */
    public enum Selected {
        Google, DuckDuckGo
    }

    private int selected;
    private final ArrayAdapter<Selected> adapter;

    public SearchPopupWindow(Context context, int width, int height, Selected initial) {
        super(context);
        setWidth(width);
        setHeight(height);
        setModal(true);
        selected = initial.ordinal();
        adapter = new ArrayAdapter<Selected>(context, android.R.layout.simple_list_item_1, Selected.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // The colour is set again on every getView, so a recycled row never keeps an old
                // highlight.
                row.setTextColor(position == selected ? getContext().getResources().getColor(R.color.color_FFFF2459) : Color.BLACK);
                return row;
            }
        };
        setAdapter(adapter);
    }

    public void select(int position) {
        selected = position;
        // Makes the visible rows rebind so the highlight moves; position is an index into
        // Selected.values(), with 0 for the first constant.
        adapter.notifyDataSetChanged();
    }
}
