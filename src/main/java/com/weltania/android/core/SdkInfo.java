/*
 * Reads SDK settings from one asset file, loading it on first use, and keeps the flag and code the
 * channel sets.
 */
package com.weltania.android.core;

import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The SDK config from assets/weltania.properties, and the channel's flag and code.
 */
public final class SdkInfo {

    private final static String CONFIG = "weltania.properties";

    private static Properties sConfig;
    /**
     * Insertion order keeps flag before code; a repeated setChannelInfo call overwrites both keys.
     */
    private static final Map<String, String> sChannelInfo = new LinkedHashMap<>();

    private SdkInfo() {
    }

    public static synchronized String getParams(String key, String def) {
        // The file is loaded only once, under the lock. If it can't be opened, the empty
        // Properties is kept, so every later key returns its default and the file is never read
        // again.
        if (null == sConfig) {
            sConfig = new Properties();
            try (InputStream in = BRUtils.getApplication().getAssets().open(CONFIG)) {
                sConfig.load(in);
            } catch (Throwable t) {
                BRLogger.w(t);
            }
        }
        return sConfig.getProperty(key, def);
    }

    public static void setChannelInfo(String flag, String code) {
        sChannelInfo.put("flag", flag);
        sChannelInfo.put("code", code);
    }

    public static Map<String, String> getChannelInfo() {
        // This is the live map, not a copy, so callers see later changes.
        return sChannelInfo;
    }
}
