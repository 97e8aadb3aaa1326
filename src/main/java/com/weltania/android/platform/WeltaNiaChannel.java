/*
 * Base class every channel extends. The constructor copies the configured flag and code into
 * SdkInfo. Subclasses carry out the game's calls and report outcomes through the protected hooks,
 * which all go through WeltaNia.dispatch to the game's listener. The helpers give access to config
 * values, the top activity, and the lifecycle listeners that WeltaNia feeds.
 */
package com.weltania.android.platform;

import android.app.Activity;

import com.weltania.android.WeltaNia;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.SdkInfo;
import com.weltania.android.core.TopActivityHolder;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel contract. A channel does the calls the entry hands on and reports through the
 * result hooks, which reach the game's listener.
 */
public abstract class WeltaNiaChannel {

    /**
     * Filled by addOnLifecycleListener and iterated by WeltaNia for the three forwarded calls.
     */
    private final List<BRLifecycleListener> lifecycleListeners = new ArrayList<>();

    protected WeltaNiaChannel() {
        // This runs in the base constructor, before a subclass's own field initialisers, so an
        // override of setSdkCode sees those fields unset.
        setSdkCode(SdkInfo.getParams("flag", ""), SdkInfo.getParams("code", ""));
    }

    public abstract void onInit(WeltaNiaState state);

    public abstract void onLogin(boolean strictMode);

    public abstract void onUpRole(WeltaNiaState state, WeltaNiaRole role);

    public abstract void onPayment(WeltaNiaState state, WeltaNiaPay pay);

    public abstract void onLogout(WeltaNiaState state);

    public abstract void onFloating(boolean show);

    /**
     * By default, exit reports success at once with empty data.
     */
    public void onExit() {
        WeltaNia.dispatch("exit", true, "");
    }

    protected void setSdkCode(String flag, String code) {
        SdkInfo.setChannelInfo(flag, code);
    }

    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        // Registering with the Application brings the lifecycle callbacks, and the list entry
        // brings WeltaNia's forwarded calls. Adding the same listener twice does both twice.
        BRUtils.getApplication().registerActivityLifecycleCallbacks(listener);
        lifecycleListeners.add(listener);
    }

    public List<BRLifecycleListener> getLifecycleListeners() {
        // Returns the list itself, not a copy.
        return lifecycleListeners;
    }

    protected String getParams(String key, String def) {
        return SdkInfo.getParams(key, def);
    }

    protected Activity getActivity() {
        // Null until the first activity is created.
        return TopActivityHolder.getTopActivity();
    }

    protected String fmtNull(String value) {
        return null == value ? "" : value;
    }

    /**
     * Success hooks send empty data, except that login success sends the uid; failure hooks send
     * desc as the data.
     */
    protected void onInitSuccess() {
        WeltaNia.dispatch("init", true, "");
    }

    protected void onInitFailure(String desc) {
        WeltaNia.dispatch("init", false, desc);
    }

    protected void onLoginSuccess(String uid) {
        WeltaNia.dispatch("login", true, uid);
    }

    protected void onLoginFailure(String desc) {
        WeltaNia.dispatch("login", false, desc);
    }

    protected void onLogoutSuccess() {
        WeltaNia.dispatch("logout", true, "");
    }

    protected void onPaymentSuccess() {
        WeltaNia.dispatch("pay", true, "");
    }

    protected void onPaymentFailure(String desc) {
        WeltaNia.dispatch("pay", false, desc);
    }
}
