/*
 * Main settings screen: rows open the path, notification and notice screens, and a Wi-Fi toggle is
 * flipped in place. The stored download mode and Wi-Fi flag are read in onResume, not at creation,
 * so returning from SettingPathActivity shows the new choice. Every toggle writes the Wi-Fi flag
 * through saveWifiDownloadStatus.
 */
package com.vd.vshining.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.activity.ToolbarActivity;
import app.stats.EventTracker;

import com.vd.base.utils.AppUtils;
import com.vd.base.utils.DirType;
import com.videodownloader.freevideodownloadhelper.R;

import app.common.base.util.PreferenceUtils;

import java.io.File;

public class SettingsActivity extends ToolbarActivity implements View.OnClickListener {

    private TextView item_path_des;

    /**
     * Valid only after onResume has read it; it defaults to true when nothing is stored.
     */
    private boolean wifi_status;
    private RadioButton item_check;

    private void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    private void saveWifiDownloadStatus(boolean status) {
        PreferenceUtils.putBoolean(this, "wifi_status", status);
    }

    private void initViews() {
        LinearLayout path_container = findViewById(R.id.path_container);
        LinearLayout checkbox_container = findViewById(R.id.checkbox_container);

        LinearLayout notification_container = findViewById(R.id.notification_container);
        LinearLayout notice_container = findViewById(R.id.notice_container);

        item_check = findViewById(R.id.item_check);
        item_path_des = findViewById(R.id.item_path_des);

        path_container.setOnClickListener(this);
		checkbox_container.setOnClickListener(this);
		notification_container.setOnClickListener(this);
		notice_container.setOnClickListener(this);
		
        item_check.setOnClickListener(this);
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView){
        setTitle(R.string.settings_title);
        setupBackButton();
        initViews();
    }

    @Override
    protected int getContentLayoutId(){
        return R.layout.activity_settings;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		    case R.id.path_container:
                openActivity(SettingPathActivity.class);
                EventTracker.logEvent("download_path_click",new Bundle());
			    break;
            case R.id.checkbox_container:
            case R.id.item_check:
                // The event records the value after the flip, so it negates wifi_status before the
                // field itself changes; both the row and the button take this path.
                Bundle bundle = new Bundle();
                bundle.putBoolean("wifi_status", !wifi_status);
                EventTracker.logEvent("download_wifi_select_click",bundle);
                wifi_status = !wifi_status;
                saveWifiDownloadStatus(wifi_status);
                item_check.setChecked(wifi_status);
                break;
            case R.id.notification_container:
                openActivity(NotificationSelectActivity.class);
                break;
            case R.id.notice_container:
                openActivity(NoticeActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // download path
        int mode = PreferenceUtils.getInt(this, "mode", 0);
        String defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // This fallback is shown only when AppUtils.getDirectory returns null.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video Downloader/video";
        File directory = AppUtils.getDirectory(DirType.video);
        if (directory != null) {
            // Shows the parent of the video directory, so a directory ending in ".../Video
            // Downloader/video" displays as ".../Video Downloader".
            path = directory.getParent();
        }
        // Mode 1 shows the public Downloads path; any other stored value, including the default 0,
        // shows the app path.
        if (mode == 1)
            item_path_des.setText(defaultPath);
        else
            item_path_des.setText(path);

        // wifi status
        wifi_status = PreferenceUtils.getBoolean(this, "wifi_status", true);
        item_check.setChecked(wifi_status);
    }
}
