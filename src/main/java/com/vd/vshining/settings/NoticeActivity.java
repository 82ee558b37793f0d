/*
 * Shows a static notice screen whose content comes entirely from its layout; the activity only
 * sets the title and back button.
 */
package com.vd.vshining.settings;

import android.os.Bundle;
import android.view.View;

import app.activity.ToolbarActivity;

import com.videodownloader.freevideodownloadhelper.R;

public class NoticeActivity extends ToolbarActivity {

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView){
        setTitle(R.string.settings_notice);
        setupBackButton();
    }

    @Override
    protected int getContentLayoutId(){
        return R.layout.activity_notice;
    }

}
