/*
 * Entry calls of the U2 SDK, kept in one eager singleton. requestInit and requestLogin each run
 * one U2HttpApi request in a U2Task and report through U2BridgeDelegate.bridge, so
 * registerCallback must come first. Init keeps the returned pay config, which requestPay later
 * copies into the top-up intent. Login stores the player's balances in U2SDKService statics. Init
 * sets the appId that login then sends, so init must be requested before login.
 */
package com.u2.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2PayParams;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.ChargeActivity;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The U2 SDK's calls. Results reach the registered U2Callback on the main thread.
 */
public class U2SDKDelegate {

    private static final U2SDKDelegate sInstance = new U2SDKDelegate();
    /**
     * The game's pay config from init: discount, isbill, discountbi, djq.
     */
    private JSONObject payConfig = new JSONObject();

    public static U2SDKDelegate get() {
        return sInstance;
    }

    public void registerCallback(U2Callback callback) {
        U2BridgeDelegate.bridge = callback;
    }

    public void requestInit(final Activity activity, final U2InitParams params, boolean debug) {
        // Both statics are set before the request starts, so appId is in place for requestLogin
        // whatever init answers.
        Logger.debug = debug;
        U2SDKService.appId = params.appId;
        new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(activity).init(params.gameId, params.appId);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // Only code 1 counts as success; a null result means the server could not be
                // reached.
                if (null != result && 1 == result.code) {
                    // Malformed data yields an empty object, which leaves requestPay on its
                    // defaults.
                    payConfig = parse(result.data);
                    U2BridgeDelegate.bridge.init(true, result.msg);
                } else {
                    U2BridgeDelegate.bridge.init(false, null == result ? "网络异常" : result.msg);
                }
            }
        }).execute();
    }

    public void requestLogin(final Activity activity) {
        new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(activity).login(U2SDKService.appId);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                if (null != result && 1 == result.code) {
                    JSONObject account = parse(result.data);
                    // Balances are stored before the callback, so the game already sees them when
                    // login arrives; a missing key gives 0.
                    U2SDKService.flb = account.optInt("flb");
                    U2SDKService.ttb = account.optDouble("ttb", 0);
                    U2SDKService.djq = account.optDouble("djq", 0);
                    U2SDKService.startCoin = account.optDouble("startCoin", 0);
                    U2BridgeDelegate.bridge.login(true, account.optString("uid"), account.optString("token"),
                            account.optString("ggId"), result.msg);
                } else {
                    U2BridgeDelegate.bridge.login(false, "", "", "", null == result ? "网络异常" : result.msg);
                }
            }
        }).execute();
    }

    public void updateRoleInfo(final Activity activity, final String roleId, final String roleName, final String roleLevel,
                               final String serverId, final String serverName, final String rolePower, final JSONObject extra) {
        new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(activity).updateRoleInfo(roleId, roleName, roleLevel, serverId, serverName, rolePower, extra);
            }

            @Override
            public void onPostExecute(ResultCode result) {
                // The result is only logged; the game gets no callback for role updates.
                Logger.msg("updateRoleInfo: " + (null == result ? "网络异常" : result.msg));
            }
        }).execute();
    }

    /**
     * Opens the top-up screen with the order and the game's pay config.
     */
    public void requestPay(Activity activity, U2PayParams params) {
        // No network here: the intent carries the order, and ChargeActivity does the rest.
        Intent intent = new Intent(activity, ChargeActivity.class);
        intent.putExtra("roleid", params.roleId);
        intent.putExtra("serverid", params.serverId);
        // money is text in yuan; "3000" becomes 3000.0, and text that is not a number throws
        // NumberFormatException here, before any screen starts.
        intent.putExtra("money", Double.parseDouble(params.money));
        intent.putExtra("productname", params.productName);
        intent.putExtra("productdesc", params.productDesc);
        intent.putExtra("attach", params.orderNum);
        // Without a successful init the defaults apply: discount 1.0, isbill 0, discountbi 1.0 and
        // djq 1. With the example's config the values are 0.85, 1, 0.8 and 1.
        intent.putExtra("discount", payConfig.optDouble("discount", 1.0));
        intent.putExtra("isbill", payConfig.optInt("isbill", 0));
        intent.putExtra("discountbi", payConfig.optDouble("discountbi", 1.0));
        intent.putExtra("djq", payConfig.optInt("djq", 1));
        activity.startActivity(intent);
    }

    public void onActivityCreate(Activity activity) {
        // Nothing in this class updates the flag after creation, so it keeps the orientation the
        // activity had then.
        U2SDKService.appIsLandscape = Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation;
        Logger.msg("onActivityCreate " + activity);
    }

    public void onActivityRestart(Activity activity) {
        Logger.msg("onActivityRestart " + activity);
    }

    public void onActivityResume(Activity activity) {
        Logger.msg("onActivityResume " + activity);
    }

    public void onActivityStop() {
        Logger.msg("onActivityStop");
    }

    private static JSONObject parse(String data) {
        try {
            // A JSONException gives an empty object, so callers read defaults instead of failing.
            return new JSONObject(data);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
