package com.weltania.android.utils;

import com.google.gson.Gson;

public final class BRJson {

    private final static Gson GSON = new Gson();

    private BRJson() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
