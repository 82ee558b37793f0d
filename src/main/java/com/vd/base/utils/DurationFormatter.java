/*
 * Converts between colon-separated duration strings and whole seconds.
 */
package com.vd.base.utils;

import android.text.TextUtils;

import java.util.Locale;

public class DurationFormatter {
    public static int parseDurationToSeconds(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }

        String[] parts = duration.split(":");

        int totalDuration = 0;

        int multiplier = 1;

        // Parts are read right to left with factors 1, 60 and 3600, so "1:02:03" gives 3 + 120 +
        // 3600 = 3723. A non-numeric part throws NumberFormatException.
        for (int i = parts.length - 1; i >= 0; i--) {
            totalDuration += (Integer.parseInt(parts[i]) * multiplier);
            multiplier *= 60;
        }

        return totalDuration;
    }

    public static String formatDuration(int durationInSecond) {
        int hour = durationInSecond / (60 * 60);
        int minute = (durationInSecond % (60 * 60)) / 60;
        int second = (durationInSecond % (60 * 60)) % 60;

        // The hour field appears only when needed: 3723 gives "01:02:03" and 125 gives "02:05".
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format(Locale.US, "%02d:%02d", minute, second);
        }
    }
}
