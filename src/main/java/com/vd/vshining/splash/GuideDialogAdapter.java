/*
 * Supplies the two pages of the guide dialog's pager: position 0 is a nested carousel page and
 * every other position is the final page. The final page's enter callback comes back to this
 * adapter, which dismisses the dialog passed in at construction.
 */
package com.vd.vshining.splash;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class GuideDialogAdapter extends PagerAdapter implements GuideLastPage.GuideEnterListener {

    private Context context;
    private Dialog dialog;

    public GuideDialogAdapter(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout layout;
        // Any position other than 0 builds the last page; with getCount fixed at 2, only position
        // 1 reaches it.
        if (position == 0) {
            layout = new GuideFirstPage(context);
        } else {
            layout = new GuideLastPage(context, this);
        }
        container.addView(layout);
        return layout;
    }

    @Override
    public void onEnter() {
        // A null dialog or one that is no longer showing is left alone, so repeated enter clicks
        // are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Parcelable saveState() { return null; }

}
