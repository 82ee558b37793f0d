/*
 * Times video resolution from markStart to reportResolve and logs the duration with item details
 * as a "resolve_video" event. The single static start time is shared, so markStart must come
 * first, and a second markStart overwrites the first.
 */
package com.vd.vshining.main;

import android.os.Bundle;

import app.stats.EventTracker;

public class ResolveTimer {
    private static long startTime;

    public static void markStart() {
        startTime = System.currentTimeMillis();
    }

    public static void reportResolve(int resultCode, String itemId, int variants) {
        Bundle params = new Bundle();
        long endTime = System.currentTimeMillis();
        params.putLong("start", startTime);
        params.putLong("end", endTime);
        // If markStart was never called, startTime is 0 and the duration equals the current epoch
        // time.
        params.putLong("duration", endTime - startTime);
        params.putString("item_id", itemId);
        params.putInt("resolve_size", variants);
        params.putInt("result", resultCode);

        EventTracker.logEvent("resolve_video", params);
    }

    public static void logEvent(String event, Bundle params) {
        EventTracker.logEvent(event, params);
    }
}
