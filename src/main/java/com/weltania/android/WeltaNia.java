/*
 * Static facade between the game and the configured channel. Each game call is first reported to
 * devtools with its arguments and then forwarded to the channel from ChannelHolder. Activity
 * results, permission results and configuration changes go instead to every lifecycle listener the
 * channel added. Channels answer through dispatch, which calls the single listener the game set.
 */
package com.weltania.android;

import android.content.Intent;
import android.content.res.Configuration;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.ChannelHolder;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRDevtool;

/**
 * The entry the game calls. Each call is recorded by devtools and handed on to the channel; the
 * results come back to the one listener the game gives.
 */
public final class WeltaNia {

    /**
     * Receives every result: event is "init", "login", "logout", "pay" or "exit"; data is the uid
     * after a login and the description after a failure.
     */
    public interface Listener {
        void onResult(String event, boolean success, String data);
    }

    /**
     * There is only one listener: each setListener call replaces the last one, and passing null
     * turns results off.
     */
    private static Listener sListener;

    private WeltaNia() {
    }

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    /**
     * The channel's result hooks call this. It runs on the caller's thread, and the result is
     * dropped when no listener is set.
     */
    public static void dispatch(String event, boolean success, String data) {
        if (null != sListener) {
            sListener.onResult(event, success, data);
        }
    }

    public static void onInit(WeltaNiaState state) {
        // Devtools records the call before the channel sees it, so the record exists even if the
        // channel throws.
        BRDevtool.getInstance().reportEvent(state);
        ChannelHolder.getChannel().onInit(state);
    }

    public static void onLogin(boolean strictMode) {
        // strictMode is passed on unchanged; the channel decides what it means.
        BRDevtool.getInstance().reportEvent(strictMode);
        ChannelHolder.getChannel().onLogin(strictMode);
    }

    public static void onUpRole(WeltaNiaState state, WeltaNiaRole role) {
        BRDevtool.getInstance().reportEvent(state, role);
        ChannelHolder.getChannel().onUpRole(state, role);
    }

    public static void onPayment(WeltaNiaState state, WeltaNiaPay pay) {
        BRDevtool.getInstance().reportEvent(state, pay);
        ChannelHolder.getChannel().onPayment(state, pay);
    }

    public static void onLogout(WeltaNiaState state) {
        BRDevtool.getInstance().reportEvent(state);
        ChannelHolder.getChannel().onLogout(state);
    }

    public static void onExit() {
        BRDevtool.getInstance().reportEvent();
        ChannelHolder.getChannel().onExit();
    }

    public static void onFloating(boolean show) {
        BRDevtool.getInstance().reportEvent(show);
        ChannelHolder.getChannel().onFloating(show);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRDevtool.getInstance().reportEvent(requestCode, resultCode, data);
        // These three calls have no channel method. Only listeners added through
        // addOnLifecycleListener receive them, in the order they were added.
        for (BRLifecycleListener l : ChannelHolder.getChannel().getLifecycleListeners()) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRDevtool.getInstance().reportEvent(requestCode, permissions, grantResults);
        for (BRLifecycleListener l : ChannelHolder.getChannel().getLifecycleListeners()) {
            l.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static void onConfiguration(Configuration newConfig) {
        BRDevtool.getInstance().reportEvent(newConfig);
        for (BRLifecycleListener l : ChannelHolder.getChannel().getLifecycleListeners()) {
            l.onConfiguration(newConfig);
        }
    }
}
