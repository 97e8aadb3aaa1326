/*
 * Two-step contract used by U2Task: the work runs off the main thread, and its result is delivered
 * on it.
 */
package com.u2.sdk.util;

public interface U2TaskCore<T> {

    /**
     * Runs on a pool thread.
     */
    T doInBackground();

    /**
     * Runs on the main thread with the result, or null when doInBackground threw.
     */
    void onPostExecute(T result);
}
