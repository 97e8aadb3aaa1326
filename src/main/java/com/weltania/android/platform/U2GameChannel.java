/*
 * Connects the WeltaNia channel contract to the U2 SDK through U2SDKDelegate. The constructor
 * subscribes the instance to activity lifecycle events, and U2 receives the create, start, resume
 * and stop events. onInit is the only place the U2Callback is registered, so login and pay results
 * reach the base hooks only after onInit has run. onInit then requests init with ids and a debug
 * flag read through getParams. onLogin, onUpRole and onPayment turn WeltaNia beans into U2 calls,
 * while logout and exit are settled through the base class without calling U2.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.u2.sdk.core.U2Callback;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2PayParams;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Adapter from the WeltaNia channel contract to U2SDKDelegate. U2 results come back through the one
 * callback registered in onInit and are mapped onto the base class success and failure hooks.
 */
public class U2GameChannel extends WeltaNiaChannel implements BRLifecycleListener {

    /**
     * Passed to the base setSdkCode in place of whatever flag the caller gives.
     */
    final static String FLAG = "bryq";
    /**
     * BRDevtool reads this static field by reflection with getDeclaredField and reports its value
     * as the Channel event, so renaming it or moving it to a superclass stops that report.
     */
    final static String TAG = "U2Game";

    /**
     * Registering here, before any activity event arrives, lets the onActivity methods below pass
     * lifecycle calls on to U2.
     */
    public U2GameChannel() {
        addOnLifecycleListener(this);

        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }


    /**
     * Both arguments are ignored: the base class always receives FLAG and the fixed code string.
     */
    @Override
    protected void setSdkCode(String flag, String code) {
        super.setSdkCode(FLAG, "bryq_sdk");
    }

    @Override
    public void onInit(WeltaNiaState state) {
        BRLogger.d("onInit...start...");

        // Registered before requestInit, so the callback is already in place when init is
        // requested. Inside this anonymous U2Callback, U2GameChannel.super is needed to reach the
        // WeltaNiaChannel hooks, because plain super would mean U2Callback's own superclass.
        U2SDKDelegate.get().registerCallback(new U2Callback() {
            @Override
            public void init(boolean success, String desc) {
                BRLogger.d("%s %s", success, desc);

                if (success) {
                    U2GameChannel.super.onInitSuccess();

                } else {
                    U2GameChannel.super.onInitFailure(desc);
                }
            }

            @Override
            public void login(boolean success, String uid, String appToken, String ggId, String desc) {
                BRLogger.d("%s %s %s %s %s", success, uid, appToken, ggId, desc);

                if (success) {
                    // Only uid goes to the base class; appToken and ggId are logged and otherwise
                    // dropped.
                    U2GameChannel.super.onLoginSuccess(uid);

                } else {
                    U2GameChannel.super.onLoginFailure(desc);
                }
            }

            @Override
            public void logout(String desc) {
                BRLogger.d("%s", desc);

                // The U2 logout callback has no success flag, so every logout callback is reported
                // as success and desc is only logged.
                U2GameChannel.super.onLogoutSuccess();
            }

            @Override
            public void pay(boolean success, String desc) {
                BRLogger.d("%s %s", success, desc);

                if (success) {
                    U2GameChannel.super.onPaymentSuccess();

                } else {
                    U2GameChannel.super.onPaymentFailure(desc);
                }
            }
        });

        // Game and app ids are read as strings, with "0" as the getParams fallback, and converted
        // with BRUtils.fmtInt.
        U2InitParams initParams = new U2InitParams(
                BRUtils.fmtInt(getParams("U2GameId", "0")),
                BRUtils.fmtInt(getParams("U2AppId", "0"))
        );

        // The debug flag comes from U2Debug, falling back to "false"; the outcome of init arrives
        // in the init callback registered above.
        U2SDKDelegate.get().requestInit(getActivity(), initParams, BRUtils.fmtBool(getParams("U2Debug", "false")));

        BRLogger.d("onInit....end....");
    }

    /**
     * strictMode is only logged; U2 login takes just the current activity and reports back through
     * the login callback.
     */
    @Override
    public void onLogin(boolean strictMode) {
        BRLogger.d("onLogin...start...%s", strictMode);

        U2SDKDelegate.get().requestLogin(getActivity());

        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(role));

        // Every role field is passed through fmtNull before it reaches U2.
        String roleId = fmtNull(role.getRoleId());
        String roleName = fmtNull(role.getRoleName());
        String roleLevel = fmtNull(role.getRoleLevel());
        String serverId = fmtNull(role.getServerId());
        String serverName = fmtNull(role.getServerName());
        String rolePower = fmtNull(role.getRolePower());

        // updateRoleInfo takes an extra object; it is sent with no fields.
        JSONObject extra = new JSONObject();

        U2SDKDelegate.get().updateRoleInfo(getActivity(), roleId, roleName, roleLevel, serverId, serverName, rolePower, extra);

        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(WeltaNiaState state, WeltaNiaPay pay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(pay));

        // Price is converted from hundredths to a decimal string: a product price of "648" becomes
        // 648 / 100f = 6.48 and then "6.48", while "600" gives "6.0". The order number is passed
        // as is, without fmtNull.
        U2PayParams payParams = new U2PayParams(
                fmtNull(pay.getRoleId()),
                BRUtils.fmtInt(pay.getProductPrice()) / 100f + "",
                fmtNull(pay.getServerId()),
                fmtNull(pay.getProductName()),
                fmtNull(pay.getProductDesc()),
                pay.getOrderNum()
        );

        U2SDKDelegate.get().requestPay(getActivity(), payParams);

        BRLogger.d("onPayment....end....");
    }

    /**
     * Logout makes no U2 call; the base class is told at once that it succeeded.
     */
    @Override
    public void onLogout(WeltaNiaState state) {
        BRLogger.d("onLogout...start...");

        super.onLogoutSuccess();

        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");

        super.onExit();

        BRLogger.d("onExit....end....");
    }

    /**
     * No U2 call is made here; show is only logged.
     */
    @Override
    public void onFloating(boolean show) {
        BRLogger.d("onFloating...start...%s", show);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);

        U2SDKDelegate.get().onActivityCreate(activity);
    }

    /**
     * The U2 restart hook is driven from onActivityStarted, so it runs on every start, including
     * the first.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);

        U2SDKDelegate.get().onActivityRestart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);

        U2SDKDelegate.get().onActivityResume(activity);
    }

    /**
     * Pause, save-state, destroy, permission, activity-result and configuration events are only
     * logged; U2 receives only create, start, resume and stop.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    /**
     * The U2 stop hook takes no activity, so the argument is only logged.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);

        U2SDKDelegate.get().onActivityStop();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        BRLogger.d("onConfiguration...start...%s", newConfig);
    }
}
