/*
 * Receives app state changes from AppStateTracker, to which AppConfig.init attaches it. Every
 * callback writes a verbose log, and only entering the foreground also records activity with value
 * 1.
 */
package app.push;

import android.content.Context;

import com.ralsadex.base.AppStateTracker;

import app.device.PushStats;
import app.util.Logger;

/**
 * 生命周期回调
 */
public class PLogLifecycle implements AppStateTracker.Listener {


    @Override
    public int getPriority() {
        // Fixed priority 0 reported to the tracker.
        return 0;
    }

    @Override
    public void onWillEnterBackground(Context context) {
        Logger.verbose("PLogProtocol", "willEnterBackground");
    }

    @Override
    public void onEnterBackground(Context context) {
        Logger.verbose("PLogProtocol", "enterBackground");
    }

    @Override
    public void onBecomeActiveFromSuspend(Context context) {
        Logger.verbose("PLogProtocol", "becomeActiveFromSuspend");
    }


    @Override
    public void onEnterForeground(Context context) {
        Logger.verbose("PLogProtocol", "enterForeground");
        PushStats.logActive(1);
    }

}
