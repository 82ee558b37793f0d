/*
 * Counts started and resumed activities from the lifecycle callbacks and turns the counts into
 * app-level foreground and background events for one listener. The first start while marked
 * background fires onEnterForeground. On every return after the first, onBecomeActiveFromSuspend
 * fires before it. The last pause fires onWillEnterBackground and the last stop fires
 * onEnterBackground. The tracker must be registered with the Application to receive these calls.
 */
package com.ralsadex.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells its listener when the app goes to the background (no activity resumed / started) and comes
 * back to the foreground, counting activities through the lifecycle callbacks.
 */
public class AppStateTracker implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        int getPriority();

        void onWillEnterBackground(Context context);

        void onEnterBackground(Context context);

        void onBecomeActiveFromSuspend(Context context);

        void onEnterForeground(Context context);
    }

    private final Listener listener;
    private int resumed;
    private int started;
    /**
     * Starts true so the very first activity start counts as entering the foreground.
     */
    private boolean background = true;
    private boolean everForeground;

    public AppStateTracker(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0 && background) {
            background = false;
            if (everForeground)
                listener.onBecomeActiveFromSuspend(activity);
            everForeground = true;
            listener.onEnterForeground(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clamping to zero keeps an unmatched pause from leaving the count negative, which would
        // hide the next real last pause.
        if (--resumed <= 0) {
            resumed = 0;
            listener.onWillEnterBackground(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped the same way, so the next start sees zero and fires the foreground events.
        if (--started <= 0) {
            started = 0;
            background = true;
            listener.onEnterBackground(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
