/*
 * Starts the SDK when the process starts: activity tracking first, then the channel named in the
 * config, then devtools.
 */
package com.weltania.android;

import android.app.Application;

import com.weltania.android.core.ChannelHolder;
import com.weltania.android.core.TopActivityHolder;
import com.weltania.android.utils.BRDevtool;

/**
 * The game's Application: tracks the top activity, makes the configured channel and attaches
 * devtools.
 */
public class BRApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Registering before anything else lets the holder see the very first activity the game
        // creates.
        registerActivityLifecycleCallbacks(new TopActivityHolder());
        ChannelHolder.create();
        BRDevtool.init(this);
    }
}
