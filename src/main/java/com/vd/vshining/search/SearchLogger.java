/*
 * Sends search analytics events through EventTracker, each with a Bundle of parameters, shortening
 * keywords first.
 */
package com.vd.vshining.search;

import android.os.Bundle;
import android.text.TextUtils;

import app.stats.EventTracker;

public class SearchLogger {

    /**
     * Null or empty gives ""; longer input keeps its first 36 characters, so a 40-character
     * keyword loses its last 4.
     */
    private static String truncateKeyword(String word) {
        if (TextUtils.isEmpty(word)) return "";
        return word.length() > 36 ? word.substring(0, 36) : word;
    }

    public static void logSearchVisit(String word, String from) {
        String keyword = truncateKeyword(word);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putString("search_result_from", from);
        EventTracker.logEvent("search_visit_web", bundle);
    }

    /**
     * Sends the named event with an empty Bundle.
     */
    public static void logEvent(String key) {
        Bundle bundle = new Bundle();
        EventTracker.logEvent(key, bundle);
    }

    public static void logSearchRedirect(String word) {
        String keyword = truncateKeyword(word);
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        EventTracker.logEvent("search_word_redirect", bundle);
    }
}
