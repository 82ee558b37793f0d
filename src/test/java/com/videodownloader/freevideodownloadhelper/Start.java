/*
 * Asserts nothing: its only output is what it prints. Each shown activity gets two seconds of
 * main-looper time before the activity it started is followed.
 */
package com.videodownloader.freevideodownloadhelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import stubserver.StubServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the stand-in server, then the app under Robolectric from its manifest (Application first),
 * opens the launcher activity, lets it hand over, and prints the activity in front with its visible texts and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        ShadowLog.stream = System.out; // the log shows the analytics events (AnalyticsLogger, MobclickAgent)
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Takes the first resolved launcher activity; an app without one makes found.get(0) throw.
        Intent next = main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        // Follows at most three activities, and the chain stops early once an activity starts no
        // other.
        for (int i = 0; i < 3 && next != null; i++) {
            Activity activity = show(next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Gives the intent of the activity this one started, or null, which ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
        // Resets the log stream, so logging after this test no longer goes to standard output.
        ShadowLog.stream = null;
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        // Needs an explicit component: an intent without one makes getComponent() null, and this
        // line throws.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its window
        // holds its views before they are printed.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        System.out.println("In front: " + cls.getName());
        printTexts(activity.getWindow().getDecorView(), "  ");
        return activity;
    }

    private void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden sections
        // print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children get the same indent, so the output is a flat list in depth-first order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
