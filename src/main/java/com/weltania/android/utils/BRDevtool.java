/*
 * Reports SDK activity to a separate devtools app by inserting rows into its content provider,
 * with a URI built from type and key and values in numbered data slots. A lazily created singleton
 * tries to launch the devtools debug screen; if that throws, the instance stays disabled and every
 * insert and caller lookup becomes a no-op. Two seconds after a successful start it sends load,
 * SDK and channel events. reportCode and reportEvent name their record from the call stack, and
 * the third onUpRole record schedules a one-time storage-permission test.
 */
package com.weltania.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.weltania.android.BRApplication;
import com.weltania.android.core.ChannelHolder;
import com.weltania.android.core.SdkInfo;
import com.weltania.android.core.TopActivityHolder;

import java.lang.reflect.Field;

public class BRDevtool {

    private final static String DEVTOOLS_PACKAGE = "com.weltania.devtools";
    /**
     * buildUri appends /type/key to this prefix, for example type event and key Channel.
     */
    private final static String PROVIDER_URI_PREFIX = "content://" + DEVTOOLS_PACKAGE + ".Provider";
    private final static String CODE_TYPE = "code";
    private final static String EVENT_TYPE = "event";

    /**
     * Set by init; getInstance creates it on first use from BRUtils.getApplication.
     */
    private static BRDevtool sInstance;
    private ContentResolver resolver;
    private String packageName = "";
    private String appName = "";
    /**
     * Cleared when the constructor throws; once false, inserts and stack lookups return at once,
     * so the resolver, which is then never set, is not used.
     */
    private boolean enabled = true;
    private int upRoleCount = 0;
    /**
     * Non-null once the permission test has been scheduled.
     */
    private BRUtils.Worker permissionWorker;

    public static void init(Application application) {
        sInstance = new BRDevtool(application);
    }

    public static BRDevtool getInstance() {
        if (BRUtils.isEmpty(sInstance)) {
            init(BRUtils.getApplication());
        }
        return sInstance;
    }

    // -------------------------------------------------------------------------------------------
    // internal implementation
    // -------------------------------------------------------------------------------------------

    private BRDevtool(Application application) {
        // The devtools DebugActivity is launched first: if that start throws, the catch below
        // disables the instance before resolver or the names are set. NEW_TASK is required because
        // the start uses the Application context rather than an activity.
        try {
            Intent intent = new Intent();
            intent.setClassName(DEVTOOLS_PACKAGE, DEVTOOLS_PACKAGE + ".ui.DebugActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);

            resolver = application.getContentResolver();
            packageName = application.getPackageName();
            appName = BRUtils.getAppName();

            // The load report waits 2000 ms and runs only when the application is a BRApplication;
            // the SDK and channel events are sent in either case.
            BRUtils.postDelayed(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    if (application instanceof BRApplication) {
                        BRDevtool.this.onLoad(true);
                    }

                    BRDevtool.this.sendEvent("WeltaNia", "9.6.4");

                    try {
                        // getDeclaredField finds only a TAG declared on the channel's own class,
                        // and get(null) reads it as a static field, so for U2GameChannel the value
                        // is "U2Game". A failure here is logged and does not undo the earlier
                        // reports.
                        Field f = ChannelHolder.getChannel().getClass().getDeclaredField("TAG");
                        f.setAccessible(true);
                        BRDevtool.getInstance().sendEvent("Channel", f.get(null), SdkInfo.getChannelInfo());
                    } catch (Throwable t) {
                        BRLogger.w(t);
                    }
                }
            }, 2000L);

        } catch (Throwable t) {
            this.enabled = false;
            BRLogger.w(t);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Going through onLoad means reportCode records the key onLoad.
     */
    private void onLoad(boolean val) {
        reportCode(val);
    }

    /**
     * The key is given explicitly, whereas reportEvent and reportCode take it from the stack.
     */
    public void sendEvent(String key, Object... data) {
        insertRecord(EVENT_TYPE, key, data);
    }

    public void reportEvent(Object... data) {
        insertRecord(EVENT_TYPE, getCallerMethodName(0), getCallerClassName(1), getCallerMethodName(1), data);
    }

    private BRUtils.Worker createPermissionWorker() {
        // The activity is captured when the worker is created, at the third onUpRole record, not
        // when it runs 3000 ms later.
        final Activity activity = TopActivityHolder.getTopActivity();
        BRUtils.Worker w = new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // requestPermissions exists only from API 23, hence the version check; request
                    // code 130 matches the one used to open DebugActivity.
                    activity.requestPermissions(permissions, 130);

                } else {
                    BRUtils.longToast("请使用版本高于6.0的设备测试该功能.");
                }
                BRUtils.longToast("测试结束, 请手动点击设备返回功能完善测试");
            }
        };
        // This worker runs first: it opens DebugActivity for result with code 130, and 1000 ms
        // later the permission request above follows.
        return new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                Intent intent = new Intent(activity, DebugActivity.class);
                activity.startActivityForResult(intent, 130);
                BRUtils.postDelayed(w, 1000L);
            }
        };
    }

    /**
     * Called from onLoad with true, insertRecord gets key onLoad and data [caller class, caller
     * method, [true]], which buildValues lays out as slots 3, 4 and 5, with slot 5 = "true".
     */
    public void reportCode(Object... data) {
        insertRecord(CODE_TYPE, getCallerMethodName(0), getCallerClassName(1), getCallerMethodName(1), data);
    }

    private void insertRecord(String type, String key, Object... data) {
        try {
            if (!isEnabled()) {
                return;
            }
            // A missing provider or a rejected row throws here; the catch below logs it, so
            // reporting never fails the caller.
            resolver.insert(buildUri(type, key), buildValues(data));

            if ("onUpRole".equals(key)) {
                upRoleCount++;

                // Because upRoleCount only grows, this fires on the third onUpRole record and
                // never again.
                if (BRUtils.isEmpty(permissionWorker) && upRoleCount == 3) {
                    permissionWorker = createPermissionWorker();
                    BRUtils.postDelayed(permissionWorker, 3000L);
                    BRUtils.longToast("3s后将进行测试, 5s内请勿操作游戏");
                }
            }
        } catch (Throwable t) {
            BRLogger.w(t);
        }
    }

    // the offset skips the stack frames of the thread, this helper and its direct caller
    private String getCallerMethodName(int i) {
        if (!isEnabled()) {
            return "";
        }
        // When reportCode evaluates getCallerMethodName(0), index 4 is the method that called
        // reportCode, and i = 1 gives that method's caller.
        return Thread.currentThread().getStackTrace()[4 + i].getMethodName();
    }

    private String getCallerClassName(int i) {
        if (!isEnabled()) {
            return "";
        }
        return Thread.currentThread().getStackTrace()[4 + i].getClassName();
    }

    private Uri buildUri(String type, String key) {
        return Uri.parse(String.format("%s/%s/%s", PROVIDER_URI_PREFIX, type, key));
    }

    private ContentValues buildValues(Object... data) {
        ContentValues values = new ContentValues();
        // Slots 0 to 2 always hold the time in milliseconds, the package name and the app name, so
        // caller data starts at slot 3.
        values.put(String.format("data[%d]", 0), System.currentTimeMillis());
        values.put(String.format("data[%d]", 1), packageName);
        values.put(String.format("data[%d]", 2), appName);
        int offset = 3;

        for (int i = 0; i < data.length; i++) {
            // Empty items are skipped without taking a slot, so the items after them move down.
            if (BRUtils.isEmpty(data[i])) {
                continue;
            }
            String key = String.format("data[%d]", offset);

            // Boxed primitives and strings are stored as text; any other object is stored as JSON.
            if (isPrimitive(data[i])) {
                values.put(key, String.valueOf(data[i]));
                offset++;

            } else if (data[i] instanceof Object[]) {
                Object[] args = (Object[]) data[i];

                // nested arrays are flattened, starting at the current slot
                for (Object a : args) {
                    // Each element of a nested array takes its own slot and is not checked for
                    // emptiness, so a three-element array moves the offset on by three.
                    key = String.format("data[%d]", offset++);

                    if (isPrimitive(a)) {
                        values.put(key, String.valueOf(a));

                    } else {
                        values.put(key, BRJson.toJson(a));
                    }
                }

            } else {
                values.put(key, BRJson.toJson(data[i]));
                offset++;
            }
        }
        return values;
    }

    private boolean isPrimitive(Object obj) {
        return obj instanceof Integer || obj instanceof Byte || obj instanceof Long || obj instanceof Double || obj instanceof Float || obj instanceof Character || obj instanceof Short || obj instanceof String || obj instanceof Boolean;
    }

    // -------------------------------------------------------------------------------------------
    // internal javascript-interface
    // -------------------------------------------------------------------------------------------

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void ping() {
        // Posts a worker that does nothing to the main thread.
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void requestStoragePermission() {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // Unlike createPermissionWorker, this looks up the top activity when the worker
                // runs on the main thread.
                Activity activity = TopActivityHolder.getTopActivity();
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(permissions, 130);

                } else {
                    BRUtils.longToast("请使用Android版本高于6.0设备测试该功能.");
                }
            }
        });
    }

    /**
     * Opened for result by the permission test. It finishes at once with RESULT_OK and an empty
     * Intent, so the opener gets an activity result for request code 130 without any user step.
     */
    public static class DebugActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setResult(RESULT_OK, new Intent());

            finish();
        }
    }
}
