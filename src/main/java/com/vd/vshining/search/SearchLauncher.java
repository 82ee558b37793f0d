/*
 * Starts SearchActivity in three ways, each adding a different set of intent extras: only the
 * caller tag, a keyword with a URL and a search-only flag, or a keyword with the auto-search flag.
 */
package com.vd.vshining.search;

import android.content.Context;
import android.content.Intent;

import com.vd.vshining.search.gp.SearchActivity;

public class SearchLauncher {

    private static final Class<?> searchActivityClass = SearchActivity.class;

    public static void startSearch(Context context, String from) {
        Intent intent = new Intent(context, searchActivityClass);
        intent.putExtra("intent_from", from);
        context.startActivity(intent);
    }

    public static void startSearchWithUrl(Context context, String word, String url, boolean searchOnly, String from) {
        Intent intent = new Intent(context, searchActivityClass);
        intent.putExtra("keyword", word);
        intent.putExtra("url", url);
        intent.putExtra("intent_search_word_only", searchOnly);
        intent.putExtra("intent_from", from);
        context.startActivity(intent);
    }

    /**
     * The addHistory argument is stored under intent_auto_search, and no caller tag is added.
     */
    public static void startAutoSearch(Context context, String word, boolean addHistory) {
        Intent intent = new Intent(context, searchActivityClass);
        intent.putExtra("keyword", word);
        intent.putExtra("intent_auto_search", addHistory);
        context.startActivity(intent);
    }
}
