/*
 * Sends a device-activity event through AppConfig, allowing the automatic kind (action 0) at most
 * once per calendar day. The time of the last automatic report is kept in default shared
 * preferences and mirrored in a field of a lazily created singleton. That field is loaded from
 * storage on first use and updated on each automatic report. Other actions are sent every time
 * they are requested.
 */
package app.device;

import android.content.Context;
import android.preference.PreferenceManager;

import app.push.AppConfig;

import app.util.Logger;

import java.util.Calendar;
import java.util.HashMap;

public class ActiveReporter {
    /**
     * Zero means not yet loaded; it is also the preference default when nothing was saved, so in
     * that case each call reads storage again.
     */
    private long lastReportTime;

    private long getLastReportTime(Context context) {
        if (lastReportTime == 0L) {
            lastReportTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("KEY_LAST_ACTION_REPORT_TIMES", 0L);
        }
        return lastReportTime;
    }

    public static ActiveReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean isNewDay(long lastTime) {
        Calendar calendar = Calendar.getInstance();
        // Year times 1000 plus day of year (at most 366) gives one number per calendar day in the
        // default time zone, e.g. year 1, day 40 gives 1040 and the next day 1041; a stored time
        // of 0 falls in a much earlier year, so a first automatic report passes.
        int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(lastTime);
        int lastDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        Logger.info("LogActiveSync", " need  newDay = %d,  lastDay =  %d ", today, lastDay);
        return today != lastDay;
    }

    private void saveReportTime(Context context) {
        lastReportTime = System.currentTimeMillis();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("KEY_LAST_ACTION_REPORT_TIMES", lastReportTime).apply();
    }

    /**
     * Action 0 is the throttled automatic report, tagged "20"; action 1 is tagged "10"; any other
     * value is tagged "20" and, like action 1, skips the daily check.
     */
    void logActive(int action) {
        Logger.verbose("LogActiveSync", "logActive action = %d", action);
        Context context = AppConfig.getContext();
        if (context == null) {
            Logger.info("LogActiveSync", "auto logActive context ==  null");
            return;
        }
        if (action == 0) {
            if (!isNewDay(getLastReportTime(context))) {
                Logger.info("LogActiveSync", "auto logActive too frequently");
                return;
            }
            // The time is stored before the event is sent, so the day counts as reported whatever
            // sendEvent then does.
            saveReportTime(context);
        }
        // Falls back to "0" when nothing is stored under FIREBASEAPPLICATIONID.
        String fcmId = PreferenceManager.getDefaultSharedPreferences(context).getString("FIREBASEAPPLICATIONID", "0");
        String activeType = "20";
        if (action == 1)
            activeType = "10";
        HashMap<String, String> params = new HashMap<>();
        params.put("pv", "v7.0.0.0.0325.1");
        params.put("pchn", "GP");
        params.put("sbhy", activeType);
        params.put("apd", fcmId);
        AppConfig.sendEvent("t_device_activity", params);
        Logger.info("LogActiveSync", "start logActive...");
    }

    /**
     * Holder class: INSTANCE is created on the first getInstance call, and the JVM runs that
     * initialisation once even across threads.
     */
    private static class InstanceHolder {
        private static final ActiveReporter INSTANCE = new ActiveReporter();
    }
}
