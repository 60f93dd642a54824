/*
 * Keeps the application context derived from the one given to init, never an Activity, so later
 * callers cannot hold a screen alive; getContext answers null before init.
 */
package com.pingan.jkframe.util;

import android.content.Context;

/**
 * 持有应用的Context
 */
public final class AppContextUtil {
    private static Context context;

    public static void init(Context context) {
        AppContextUtil.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
