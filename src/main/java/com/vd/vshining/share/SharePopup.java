/*
 * Shows a full-screen share sheet at the bottom of a given view, listing installed share apps six
 * to a page with a dot indicator. show closes any open sheet, asks ShareTargetLoader for targets
 * that match the request, and passes them to SharePagerAdapter, which closes the sheet through the
 * static dismiss when an app is picked. The window, the dot views and the current dot index are
 * static, so only one sheet is tracked at a time.
 */
package com.vd.vshining.share;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;
import com.vd.vshining.share.adapter.SharePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import com.vd.base.utils.ScreenUtils;

public class SharePopup {

    /**
     * Holds the sheet currently shown; show sets it and dismiss clears it.
     */
    private static PopupWindow popupWindow;

    /**
     * One view per page, rebuilt by addDots; currentDot is the index of the dot that marks the
     * selected page.
     */
    private static List<View> dots;
    private static int currentDot;

    /**
     * Clears the dot row and adds dotsCount squares of 8dp with 5dp left spacing; the first dot
     * starts disabled, the state used here to mark the current page.
     */
    public static void addDots(Context ctx,int dotsCount,LinearLayout dotsLayout) {
        dots = new ArrayList<>();
        dotsLayout.removeAllViews();
        int size = ScreenUtils.dpToPx(ctx,8);
        int space = ScreenUtils.dpToPx(ctx,5);
        for (int i = 0; i < dotsCount; i++) {
            View dot = new View(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = space;
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.dot_view_selector);
            if (i == 0) {
                dot.setEnabled(false);
            }
            dotsLayout.addView(dot);
            dots.add(dot);
        }
    }

    public static void show(Context context, View view, final ShareTarget shareTarget) {
        // Closing first keeps a single sheet in the static field.
        dismiss();

        View popup = LayoutInflater.from(context).inflate(R.layout.share_popup_view_new, null);

        ViewPager viewPager = popup.findViewById(R.id.view_pager);
        LinearLayout dotViews = popup.findViewById(R.id.dotViews);

        TextView buttonCancel = popup.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharePopup.dismiss();
            }
        });

        ShareTargetLoader loader = new ShareTargetLoader();
        loader.loadTargets(context,shareTarget);

        int pageCount = loader.getPageCount();
        // With zero or one page the dot row is hidden; for example, 7 targets give 2 pages and two
        // dots.
        if(pageCount > 1){
            addDots(context,pageCount,dotViews);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Moves the disabled marker from the previous page's dot to the newly selected
                    // one; the bounds check skips indexes beyond the dot list.
                    if (position < dots.size() && currentDot < dots.size()) {
                        dots.get(position).setEnabled(false);
                        dots.get(currentDot).setEnabled(true);
                        currentDot = position;
                    }
                }

            });
        }else {
            dotViews.setVisibility(View.GONE);
        }

        SharePagerAdapter adapter = new SharePagerAdapter(context, loader.getTargets(),pageCount);
        viewPager.setAdapter(adapter);

        // Touches that reach the root view close the sheet on release, and all of them are
        // consumed.
        popup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    dismiss();
                }
                return true;
            }
        });

        popupWindow = new PopupWindow(popup, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so that outside touches and the back key can close the
        // window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing when no sheet is showing; any exception from dismissing is swallowed, and the
     * field is cleared only after a successful dismiss.
     */
    public static void dismiss() {
        try{
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }catch (Exception e){
        }
    }
}
