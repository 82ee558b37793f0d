/*
 * Shows the splash layout and logs a welcome-page event on each resume. Once runDelayed fires with
 * 800, it opens MainActivity and finishes itself.
 */
package com.vd.vshining.splash;

import android.content.Intent;
import android.os.Bundle;

import app.activity.ClickGuardActivity;
import app.stats.EventTracker;
import com.vd.vshining.newmain.MainActivity;
import com.videodownloader.freevideodownloadhelper.R;

public class SplashActivity extends ClickGuardActivity {

    private void openMainActivity() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        finish();
    }

    private void initViews() {
        runDelayed(new Runnable() {
            @Override
            public void run() {
                openMainActivity();
            }
        }, 800);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged in onResume rather than onCreate, so coming back to the screen counts again.
        EventTracker.logEvent("welcomepage_display", new Bundle());
    }
}
