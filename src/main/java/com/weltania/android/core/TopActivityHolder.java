/*
 * Application-wide record of the foreground activity. The registration in BRApplication.onCreate
 * feeds it, and channels read it through getActivity.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps the last created or resumed activity.
 */
public class TopActivityHolder implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so every instance writes the same slot; it stays null until the first activity is
     * created.
     */
    private static Activity sTopActivity;

    public static Activity getTopActivity() {
        return sTopActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        sTopActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming also updates it, so going back to an earlier activity makes that one current
        // again.
        sTopActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
