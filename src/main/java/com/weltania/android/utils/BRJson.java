/*
 * Turns any object into JSON text through one Gson instance shared by every call.
 */
package com.weltania.android.utils;

import com.google.gson.Gson;

public final class BRJson {

    private final static Gson GSON = new Gson();

    private BRJson() {
    }

    /**
     * The object's JSON, or its text when Gson can't read its type (an Intent under a JVM host).
     */
    public static String toJson(Object obj) {
        try {
            return GSON.toJson(obj);
        } catch (RuntimeException e) {
            return String.valueOf(obj);
        }
    }
}
