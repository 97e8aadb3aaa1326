/*
 * Pairs a U2TaskCore with the shared pool. execute runs doInBackground on a pool thread, logs any
 * exception it throws, and then posts the result, or null, to onPostExecute on the main thread.
 */
package com.u2.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the core's work on the pool and posts its result to the main thread, so the result always
 * arrives after the caller has returned.
 */
public class U2Task<T> {

    private final U2TaskCore<T> core;

    public U2Task(U2TaskCore<T> core) {
        this.core = core;
    }

    public void execute() {
        // The handler is bound to the main looper rather than the caller's, so execute may be
        // called from any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    result = core.doInBackground();
                } catch (Exception e) {
                    Logger.msg("U2Task: " + e);
                }
                // result is reassigned inside the try, so the inner Runnable needs this final copy
                // to capture it.
                final T res = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        core.onPostExecute(res);
                    }
                });
            }
        });
    }
}
