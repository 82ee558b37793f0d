/*
 * Forwards activity lifecycle callbacks to PageTracker after the adapter's own handling. Creation
 * and destruction open and close a whole-lifecycle record, and resume and pause open and close a
 * visible-period record, both keyed by the activity.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;

import com.briteria.common.core.ActivityLifecycleAdapter;

public class LifecycleTracker extends ActivityLifecycleAdapter{
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        PageTracker.startLifecycle(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        PageTracker.endLifecycle(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        PageTracker.endResume(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        PageTracker.startResume(activity);
    }

}
