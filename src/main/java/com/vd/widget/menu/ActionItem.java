package com.vd.widget.menu;

/** One row of a PopupMenu: a title string and an optional icon (-1 = none). */
public class ActionItem {
    private final int titleRes;
    private final int iconRes;

    public ActionItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
