/*
 * Keeps one static Context, volatile so any thread reads the latest value set.
 */
package com.briteria.common.core;

import android.content.Context;

public class AppContextHolder {
    private volatile static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
