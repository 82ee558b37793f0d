/*
 * Lets the user toggle general and download notifications. Each option is a row whose tap flips a
 * flag, updates its radio button and writes the preference. refreshData runs once after initViews,
 * because it sets the radio buttons found there; from then on the two boolean fields mirror the
 * stored values.
 */
package com.vd.vshining.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import app.activity.ToolbarActivity;

import com.videodownloader.freevideodownloadhelper.R;

import app.common.base.util.PreferenceUtils;

public class NotificationSelectActivity extends ToolbarActivity implements View.OnClickListener {

    private RadioButton rb_general;

    private boolean generalNotify;

    private RadioButton rb_download;

    private boolean download_notify;

    private void saveGeneralNotificationStatus() {
        rb_general.setChecked(generalNotify);
        // The value is stored inverted: 0 means on and 1 means off, so a missing key, which
        // refreshData reads as the default 0, counts as on.
        PreferenceUtils.putInt(this, "general_notification", generalNotify ? 0 : 1);
    }

    private void saveDownloadNotificationStatus() {
        rb_download.setChecked(download_notify);
        PreferenceUtils.putInt(this, "download_notification", download_notify ? 0 : 1);
    }

    private void initViews() {
        rb_general = findViewById(R.id.rb_general);
        findViewById(R.id.ll_general_notification).setOnClickListener(this);

        rb_download = findViewById(R.id.rb_download);
        findViewById(R.id.ll_download_notification).setOnClickListener(this);
    }

    private void refreshData() {
        // On first launch there is no key, getInt gives 0, generalNotify is true and the button is
        // checked; one tap flips it to false and stores 1.
        generalNotify = PreferenceUtils.getInt(this, "general_notification", 0) == 0;
        download_notify = PreferenceUtils.getInt(this, "download_notification", 0) == 0;

        rb_general.setChecked(generalNotify);
        rb_download.setChecked(download_notify);
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView){
        setTitle(R.string.settings_notification);
        setupBackButton();
        initViews();
        refreshData();
    }

    @Override
    protected int getContentLayoutId(){
        return R.layout.activity_notification_select;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_general_notification:
                // The flag is flipped before saving because the save methods read the field both
                // to set the button and to pick the stored value.
                generalNotify = !generalNotify;
                saveGeneralNotificationStatus();
                break;
            case R.id.ll_download_notification:
                download_notify = !download_notify;
                saveDownloadNotificationStatus();
                break;
        }
    }
}
