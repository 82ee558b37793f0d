/*
 * Closes the shared static popup window if it is showing, catching and logging any error.
 */
package com.vd.vshining.manager;

import android.widget.PopupWindow;

import app.util.Logger;

public class PopupHelper {
    private static PopupWindow popupWindow;

    public interface PopupCallback {
    }

    public static void dismissPopup() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                // The reference is cleared only after a successful dismiss of a showing popup.
                popupWindow = null;
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
