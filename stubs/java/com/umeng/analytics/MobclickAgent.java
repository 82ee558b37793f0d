/*
 * Stand-in for Umeng's MobclickAgent (the Umeng analytics SDK is not served by Maven here).
 * Events go nowhere; callers need nothing back.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
    }
}
