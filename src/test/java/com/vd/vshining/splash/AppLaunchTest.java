/*
 * Follows the app from its launcher intent through the splash screen to the main hub. It also
 * checks that a destroyed hub no longer reacts when the live hub toggles privacy mode. Time is
 * driven by idling Robolectric's paused main looper, which advances SystemClock, so the splash
 * hand-over can be pinned to a single millisecond. Colours are compared as ColorDrawable values.
 */
package com.vd.vshining.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.vd.vshining.newmain.MainActivity;
import com.videodownloader.freevideodownloadhelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launcherShowsSplashThenHandsOverToTheHub() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's launcher intent must resolve to SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // Uptime before the splash is created is the base for the 800 ms deadline.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The hand-over is due 800 ms after onCreate; showing the window already moved the clock a frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 799 - SystemClock.uptimeMillis()));
        // The clock now stands at created + 799, one millisecond short. For example, if created is
        // 100 and setup moved the clock to 116, the idle above ran 783 ms to reach 899.
        assertFalse(splash.isFinishing());
        // One more millisecond reaches created + 800, when the splash must finish and start the
        // hub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Builds the hub from the exact intent the splash started, then drains posted work so that
        // labels and dialogs are in place.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = hub.get();
        assertEquals(app.getString(R.string.search_hint), ((TextView) main.findViewById(R.id.search_text)).getText().toString());
        assertEquals(app.getString(R.string.nav_my_files), ((TextView) main.findViewById(R.id.file_item_id)).getText().toString());
        assertEquals(app.getString(R.string.settings_about), ((TextView) main.findViewById(R.id.about_item_id)).getText().toString());
        // First run: the splash guide is offered over the hub.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashGuideDialog);
    }

    // A hub that was closed (back, or a rotation) no longer follows the privacy toggle of the one in front.
    @Test
    public void closedHubLeavesThePrivacyToggleToTheOneInFront() {
        // The first hub is fully destroyed, but its drawer and title views are kept for the checks
        // at the end.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        DrawerLayout closedDrawer = closed.get().findViewById(R.id.dl_main);
        View closedTitle = closed.get().findViewById(R.id.search_and_download_btn);
        closed.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Toggles privacy on the live hub and drains the looper, so that the colour changes have
        // been applied.
        main.findViewById(R.id.iv_privacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The live hub's status bar and title take the PRIVATE colour, while the destroyed hub's
        // views must stay white.
        assertEquals(PRIVATE, color(((DrawerLayout) main.findViewById(R.id.dl_main)).getStatusBarBackgroundDrawable()));
        assertEquals(PRIVATE, color(main.findViewById(R.id.search_and_download_btn).getBackground()));
        assertEquals(Color.WHITE, color(closedDrawer.getStatusBarBackgroundDrawable()));
        assertEquals(Color.WHITE, color(closedTitle.getBackground()));
    }

    /**
     * Parsed once and compared with the getColor() values of the ColorDrawables.
     */
    private static final int PRIVATE = Color.parseColor("#6636DE");

    /**
     * The cast throws if the background is not a ColorDrawable, so every check also requires a
     * plain colour.
     */
    private static int color(Drawable drawable) {
        return ((ColorDrawable) drawable).getColor();
    }
}
