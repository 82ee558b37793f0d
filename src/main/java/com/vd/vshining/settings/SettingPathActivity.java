/*
 * Chooses where downloads go: the app's own video folder or the public Downloads folder. Row and
 * radio-button taps both route to selectDownloadPath, which stores the mode and absolute path
 * under "mode" and "download_path" and syncs the two buttons. Choosing Downloads needs the
 * write-storage permission; without it a request is made, and onRequestPermissionsResult calls
 * selectDownloadPath again with the outcome. initViews fills appPath and defaultPath before
 * replaying the stored mode, so opening the screen rewrites the same preferences and can trigger
 * the permission request.
 */
package com.vd.vshining.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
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

import app.util.Logger;
import app.common.base.util.PreferenceUtils;

import java.io.File;

public class SettingPathActivity extends ToolbarActivity implements View.OnClickListener {

    private RadioButton radio_path_btn;
    private RadioButton radio_default_btn;

    private String defaultPath;
    private String appPath;

    // mode 1 is the public Downloads folder, anything else the app's own video folder
    private void selectDownloadPath(int mode) {
        if (mode == 1) {
            // When permission is missing, nothing is saved and the buttons keep their state, but
            // the event below is still logged with "1".
            if (requestPermissions()) {
                defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                saveDownloadPath(mode, defaultPath);
                radio_path_btn.setChecked(false);
                radio_default_btn.setChecked(true);
            }
        } else {
            // Any mode other than 1, including the default 0 read on first open, stores appPath.
            saveDownloadPath(mode, appPath);
            radio_path_btn.setChecked(true);
            radio_default_btn.setChecked(false);
        }
        Bundle bundle = new Bundle();
        bundle.putString("download_path", String.valueOf(mode));
        EventTracker.logEvent("download_path_select_click", bundle);
    }

    private void saveDownloadPath(int mode, String path) {
        PreferenceUtils.putInt(this, "mode", mode);
        PreferenceUtils.putString(this, "download_path", path);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestPermissions() {
        // Returns true only when ContextCompat.checkSelfPermission reports PERMISSION_GRANTED. Otherwise it asks with request
        // code 1000, which onRequestPermissionsResult matches, and returns false.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // This request call exists only from API 23, hence the TargetApi annotation on the
            // method.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return false;
        }
    }

    private void initViews() {
        LinearLayout app_path = findViewById(R.id.app_path);
        LinearLayout default_path = findViewById(R.id.default_path);

        radio_path_btn = findViewById(R.id.path_btn);
        radio_default_btn = findViewById(R.id.default_btn);

        TextView txt_path_des = findViewById(R.id.txt_path_des);
        TextView txt_default_des = findViewById(R.id.txt_default_des);
        TextView txt_app_path = findViewById(R.id.txt_app_path);
        txt_app_path.setText(getString(R.string.settings_download_path_des, "Video Downloader"));

        app_path.setOnClickListener(this);
        default_path.setOnClickListener(this);
        radio_path_btn.setOnClickListener(this);
        radio_default_btn.setOnClickListener(this);

        File videoDirectory = AppUtils.getDirectory(DirType.video);
        // The label shows only the folder name, while appPath keeps the full path that gets saved.
        txt_path_des.setText(videoDirectory.getName());
        appPath = videoDirectory.getAbsolutePath();
        
        defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        txt_default_des.setText(defaultPath);

        selectDownloadPath(PreferenceUtils.getInt(this, "mode", 0));
    }

    @Override
    protected void onContentViewReady(Bundle savedInstanceState, View contentView){
        setTitle(R.string.settings_path);
        setupBackButton();
        initViews();
    }

    @Override
    protected int getContentLayoutId(){
        return R.layout.activity_setting_path;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_path:
            case R.id.path_btn:
                selectDownloadPath(0);
                break;
            case R.id.default_path:
            case R.id.default_btn:
                // If external storage is not mounted, the tap is ignored and the stored choice
                // stays unchanged.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    selectDownloadPath(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("baseActivity", "requestCode: %d", requestCode);

        if (requestCode == 1000) {
            // An empty result array changes nothing. A denial falls back to mode 0, which saves
            // appPath and checks the app-folder button.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.info("SettingPathActivity", "got WRITE_EXTERNAL_STORAGE permission");
                    selectDownloadPath(1);
                } else {
                    selectDownloadPath(0);
                }
            }
        }
    }
}
