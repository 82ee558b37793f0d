/*
 * Sends analytics events through EventTracker for share actions: which activity got a share and of
 * what type, and clicks on the more-share option.
 */
package com.vd.vshining.share;

import android.os.Bundle;

import app.stats.EventTracker;

public class ShareTracker {

    public static void logShareApp(ShareTarget target) {
        String shareType = target.type.toString();
        String activityName = target.resolveInfo.activityInfo.name;
        Bundle params = new Bundle();
        params.putString("share_type", shareType);
        params.putString("share_app", activityName);
        EventTracker.logEvent("share_to_app", params);
    }

    public static void logMoreShareClick(String type) {
        Bundle params = new Bundle();
        params.putString("share_type", type);
        EventTracker.logEvent("click_more_share",params);
    }
}
