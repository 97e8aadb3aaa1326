/*
 * Process-wide holder of the one WeltaNiaChannel, made on first need. Both methods share the class
 * lock, so two threads can't make two channels.
 */
package com.weltania.android.core;

import com.weltania.android.platform.WeltaNiaChannel;
import com.weltania.android.utils.BRLogger;

/**
 * Holds the one channel, made by reflection from the class named in the SDK config.
 */
public final class ChannelHolder {

    private static WeltaNiaChannel sChannel;

    private ChannelHolder() {
    }

    /**
     * Makes the channel; called once from BRApplication.onCreate.
     */
    public static synchronized void create() {
        try {
            // The "channel" key must name a WeltaNiaChannel subclass with a no-argument
            // constructor. Without the key the name is empty, forName fails, and the failure is
            // only logged.
            sChannel = (WeltaNiaChannel) Class.forName(SdkInfo.getParams("channel", "")).getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            BRLogger.w(t);
        }
    }

    public static synchronized WeltaNiaChannel getChannel() {
        if (null == sChannel) {
            // A null channel means creation failed or never ran, so every call tries again and may
            // still return null.
            create();
        }
        return sChannel;
    }
}
