/*
 * Stand-in for Umeng's MobclickAgent: the served SDK (com.umeng.umsdk:analytics 8.0.0) needs
 * com.umeng.umsdk:common, whose classes fail verification under Robolectric (VerifyError in MLog).
 * Writes each event with its attributes to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        Log.i("MobclickAgent", eventId + " " + attributes);
    }
}
