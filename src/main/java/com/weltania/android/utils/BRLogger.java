/*
 * Routes the SDK's messages to Android's log under one tag: d formats its text with String.format
 * first, and w logs a throwable with its stack trace.
 */
package com.weltania.android.utils;

import android.util.Log;

public final class BRLogger {

    private final static String TAG = "WeltaNia";

    private BRLogger() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(Throwable t) {
        Log.w(TAG, t);
    }
}
