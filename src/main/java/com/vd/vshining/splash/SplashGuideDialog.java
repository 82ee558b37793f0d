/*
 * A non-cancelable dialog that hosts a two-page guide pager and a skip label. The dialog passes
 * itself into GuideDialogAdapter so the last page's enter button can dismiss it, while skip
 * dismisses it from any page. All setup runs in the constructor: inflate the view, wire the skip
 * button and the pager, adjust the window, then set the content.
 */
package com.vd.vshining.splash;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.videodownloader.freevideodownloadhelper.R;

public class SplashGuideDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private GuideDialogAdapter adapter;
    private ViewPager guidePager;
    private TextView skipButton;


    public SplashGuideDialog(Context context){
        super(context, R.style.DialogTheme);
        this.context = context;
        setupDialog();
    }

    private void setupDialog() {
        // Neither outside touches nor Back close the dialog, which leaves the skip and enter
        // buttons as the ways shown here to close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.dialog_splash_guide, null);
        setupSkipButton(view);
        setupPager(view);
        // setupWindow runs before setContentView because Window.requestFeature must be called
        // before any content is added.
        setupWindow();
        setContentView(view);
    }

    private void setupPager(View view) {
        adapter = new GuideDialogAdapter(getContext(), this);
        guidePager = view.findViewById(R.id.viewPager);
        guidePager.setOffscreenPageLimit(2);
        guidePager.setAdapter(adapter);
    }

    private void setupWindow() {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            params.gravity = Gravity.CENTER;
        }
    }

    private void setupSkipButton(View view) {
        skipButton = (TextView) view.findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_skip) {
            this.dismiss();
        }
    }
}
