/*
 * Builds two-digit month and day strings for the birthday pickers. It gives the months "01" to
 * "12" and, for each month, its days "01" up to the month's length. A map keeps these lists in
 * month order.
 */
package com.vd.vshining.lock;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MonthDayUtils {
    private static int[] MONTHS = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /**
     * Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private static String formatTwoDigits(int num) {
        return num < 10 ? "0" + String.valueOf(num) : String.valueOf(num);
    }

    public static ArrayList<String> getMonths() {
        ArrayList<String> months = new ArrayList<>();
        for (int i = 0; i < MONTHS.length; i++) {
            months.add(formatMonth(MONTHS[i]));
        }
        return months;
    }

    public static ArrayList<String> getDays(int month) {
        ArrayList<String> days = new ArrayList<>();
        // February always gets 28 days, months 4, 6, 9 and 11 get 30, and every other month gets
        // 31; for example, 4 yields "01" to "30".
        int dayCount = month == 2 ? 28 : ((month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31);
        for (int i = 1; i <= dayCount; i++) {
            days.add(formatTwoDigits(i));
        }
        return days;
    }

    /**
     * Insertion order follows MONTHS, so iterating the keys runs from "01" to "12", and each key
     * matches an entry from getMonths.
     */
    public static LinkedHashMap<String, ArrayList<String>> getMonthDayMap() {
        LinkedHashMap<String, ArrayList<String>> monthDayMap = new LinkedHashMap<>();
        for (int i = 0; i < MONTHS.length; i++) {
            monthDayMap.put(formatMonth(MONTHS[i]), getDays(MONTHS[i]));
        }
        return monthDayMap;
    }

    public static String formatMonth(int month) {
        return formatTwoDigits(month);
    }
}
