/*
 * Sets up the app's shared services in a fixed order when the process starts. It first fills
 * context holders and utilities, then adds activity tracking, download state, update handling and
 * a long-running service, then push event forwarding, and it refreshes remote config last. Because
 * Application.onCreate runs before any activity is created, every step is done before the first
 * screen opens.
 */
package com.videodownloader.freevideodownloadhelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.briteria.common.core.ActivityHolder;
import com.briteria.common.core.ActivityLifecycleAdapter;
import com.briteria.common.core.AppContextHolder;
import com.briteria.common.core.CloudConfig;
import com.briteria.common.core.LooperCenter;
import com.ralsadex.base.NetworkHelper;
import com.ralsadex.mibc.library.view.EventListener;
import com.vd.base.utils.AppUtils;
import com.vd.service.CoreService;
import com.vd.support.TubeWinkModule;
import com.vd.vshining.manager.DownloadManager;

import app.activity.LifecycleTracker;
import app.res.FeedbackSettings;
import app.stats.EventTracker;
import app.update.UpdateDialogController;
import app.update.UpdateManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's start: creates and sets going what the rest of the code expects to be running.
 */
public class VideoDownloaderApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so every call below runs with the shared context already stored.
        AppContextHolder.setContext(this);
        AppUtils.init(this);
        NetworkHelper.getInstance().init(this);
        LooperCenter.getInstance().createLooper("io", null);
        // Keeps ActivityHolder in step with live activities: each activity is pushed on create and
        // removed on destroy.
        registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityHolder.pushActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityHolder.removeActivity(activity);
            }
        });
        registerActivityLifecycleCallbacks(new LifecycleTracker());
        // The wink config is set up before DownloadManager reloads its saved state below.
        com.briteria.wink.AppConfig.init(this, new TubeWinkModule());
        DownloadManager.getInstance().reload();
        UpdateManager.getInstance().setCallback(new UpdateDialogController());
        FeedbackSettings.init(this);
        CoreService.launch(this);
        // Push events are passed to EventTracker by copying each string parameter into a Bundle;
        // the callback is assigned before the push init below so it is in place when that starts.
        app.push.AppConfig.callback = new EventListener() {
            @Override
            public void onEvent(String event, HashMap<String, String> params) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    bundle.putString(param.getKey(), param.getValue());
                }
                EventTracker.logEvent(event, bundle);
            }
        };
        app.push.AppConfig.init(this);
        // The remote config refresh runs last, after every service above is set up.
        CloudConfig.refresh(this);
    }
}
