/*
 * Reads text aloud to accessibility services for a view. From API 16 it uses the view's own
 * announce call. Below that it builds a notification-state event from the view's class, package
 * and enabled state and sends it through the system AccessibilityManager.
 */
package com.vd.vshining.lock.patternlocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

class AccessibilityAnnouncer {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void announce(View host, CharSequence text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            host.announceForAccessibility(text);
        } else {
            Context context = host.getContext();
            AccessibilityManager accessibilityManager = (AccessibilityManager)
                    context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // When no accessibility service is enabled, nothing is built or sent.
            if (!accessibilityManager.isEnabled()) {
                return;
            }
            // Without announceForAccessibility the text is sent in a
            // notification state event instead.
            final AccessibilityEvent event = AccessibilityEvent.obtain(
                    AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            event.setSource(host);
            event.setClassName(host.getClass().getName());
            event.setPackageName(context.getPackageName());
            event.setEnabled(host.isEnabled());
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
