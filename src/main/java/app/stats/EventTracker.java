/*
 * Sends each named event to two analytics sinks. AnalyticsLogger receives the bundle, and
 * MobclickAgent receives the bundle's entries copied into a map, or no attributes at all when the
 * bundle is null or empty.
 */
package app.stats;

import android.os.Bundle;

import app.core.analytics.AnalyticsLogger;
import app.util.Logger;

import com.umeng.analytics.MobclickAgent;
import com.briteria.common.core.AppContextHolder;

import java.util.HashMap;

public final class EventTracker {
   public static void logEvent(String eventName, Bundle bundle) {
      Logger.warn("Stats", "logEvent  name \uff1a %s", eventName);
      AnalyticsLogger.logEvent(eventName, bundle);
      // Null and empty bundles take the no-attribute onEvent call, so an empty attribute map is
      // never sent.
      if(bundle != null && bundle.size() > 0) {
         HashMap<String, Object> attr = new HashMap<>();

         for(String key : bundle.keySet()) {
            attr.put(key, bundle.get(key));
         }

         MobclickAgent.onEventObject(AppContextHolder.getContext(), eventName, attr);
      } else {
         MobclickAgent.onEvent(AppContextHolder.getContext(), eventName);
      }

   }
}
