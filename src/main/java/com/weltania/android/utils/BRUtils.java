/*
 * Static helpers shared by the SDK. They cover forgiving parsing of config text, a general
 * emptiness test, finding the running Application by reflection, and posting to the main thread
 * through Worker, which logs failures instead of throwing them.
 */
package com.weltania.android.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class BRUtils {

    private BRUtils() {
    }

    /**
     * A missing or malformed number counts as 0.
     */
    public static int fmtInt(String value) {
        try {
            // The value is trimmed first, so " 12 " gives 12. Null, "1.5" and numbers past int
            // range such as "3000000000" all land in the catch and give 0.
            return Integer.parseInt(value.trim());
        } catch (Throwable t) {
            return 0;
        }
    }

    public static boolean fmtBool(String value) {
        // parseBoolean ignores case and returns false for null, so "TRUE " gives true and "yes"
        // gives false.
        return Boolean.parseBoolean(null == value ? null : value.trim());
    }

    /**
     * True for null, empty text, an empty collection, map or array.
     */
    public static boolean isEmpty(Object obj) {
        if (null == obj) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return 0 == ((CharSequence) obj).length();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Any other object counts as non-empty, Integer 0 for example; only a zero-length array
        // returns true here.
        return obj.getClass().isArray() && 0 == Array.getLength(obj);
    }

    public static Application getApplication() {
        try {
            // ActivityThread isn't public API, so currentApplication is reached by reflection; on
            // failure this logs and returns null.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable t) {
            BRLogger.w(t);
            return null;
        }
    }

    public static String getAppName() {
        Application app = getApplication();
        return String.valueOf(app.getApplicationInfo().loadLabel(app.getPackageManager()));
    }

    public static void postDelayed(Worker worker, long delayMillis) {
        // A new main-looper handler is made per call, so these helpers work from any thread, and
        // Worker.run logs whatever the worker throws.
        new Handler(Looper.getMainLooper()).postDelayed(worker, delayMillis);
    }

    public static void mainThread(Worker worker) {
        new Handler(Looper.getMainLooper()).post(worker);
    }

    public static void longToast(final String text) {
        mainThread(new Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Posted through mainThread, so longToast can be called off the main thread.
                Toast.makeText(getApplication(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A Runnable whose failures are logged, never thrown.
     */
    public abstract static class Worker implements Runnable {

        /**
         * run is final so subclasses can't skip the catch; their work goes in onRunning.
         */
        @Override
        public final void run() {
            try {
                onRunning();
            } catch (Throwable t) {
                BRLogger.w(t);
            }
        }

        protected abstract void onRunning() throws Throwable;
    }
}
