/*
 * Stand-in for the app's analytics logger (it hands events to an analytics SDK that is not served
 * here): writes each event with its parameters to the log.
 */
package app.core.analytics;

import android.os.Bundle;
import android.util.Log;

public class AnalyticsLogger {
    public static void logEvent(String eventName, Bundle params) {
        Log.i("AnalyticsLogger", eventName + " " + params);
    }
}
