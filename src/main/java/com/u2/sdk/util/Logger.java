/*
 * Sends text to Android's debug log under the U2SDK tag, only while the static debug flag is set.
 */
package com.u2.sdk.util;

import android.util.Log;

/**
 * Logs only while U2Debug is on.
 */
public class Logger {

    public static boolean debug;

    public static void msg(String msg) {
        if (debug) {
            Log.d("U2SDK", msg);
        }
    }
}
