/*
 * Stand-in for the app's analytics logger (it hands events to an analytics SDK that is not served
 * here). Events go nowhere; callers need nothing back.
 */
package app.core.analytics;

import android.os.Bundle;

public class AnalyticsLogger {
    public static void logEvent(String eventName, Bundle params) {
    }
}
