/*
 * Stand-in for Umeng's MobclickAgent: the served SDK (com.umeng.umsdk:analytics 8.0.0) needs
 * com.umeng.umsdk:common, whose classes fail verification under Robolectric (VerifyError in MLog).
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
