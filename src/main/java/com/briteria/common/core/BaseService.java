package com.briteria.common.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's services: tracked in ServiceRefRegistry while alive; not bindable.
 */
public class BaseService extends Service {

    private ServiceRefRegistry.ServiceRef ref;

    @Override
    public void onCreate() {
        super.onCreate();
        ref = ServiceRefRegistry.track(this);
    }

    @Override
    public void onDestroy() {
        if (ref != null)
            ServiceRefRegistry.untrack(ref);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
