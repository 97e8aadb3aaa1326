/*
 * Each test gets a fresh loopback U2Server built from DATA, an emptied Provider record list and a
 * set-up activity, and the server is stopped afterwards. A game listener turns every callback into
 * one "event success value" string in results. Subclasses call an SDK entry point, then await the
 * string they expect while await keeps the main looper running.
 */
package com.weltania.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.u2.server.U2Server;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.devtools.Provider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-ins (U2 server, devtools provider) around each test, collects what the game's
 * listener gets, and waits for the SDK's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * org.json accepts these single-quoted strings. Init succeeds only if the SDK sends gameId 101
     * and appId 2001. initAndLogin expects uid u10086, and the balance checks expect flb 10, ttb
     * 100, djq 20 and startCoin 30.
     */
    private static final String DATA = "{'games': [{'gameId': 101, 'appId': 2001,"
            + " 'payConfig': {'discount': 1.0, 'isbill': 1, 'discountbi': 0.88, 'djq': 0}}],"
            + " 'channels': [{'channelId': 3, 'channelDes': '支付宝', 'channelExt': 'zfb'},"
            + " {'channelId': 44, 'channelDes': '微信', 'channelExt': 'wx'},"
            + " {'channelId': 1, 'channelDes': '金币', 'channelExt': 'ptb'},"
            + " {'channelId': 2, 'channelDes': '代金券', 'channelExt': 'djq'},"
            + " {'channelId': 4, 'channelDes': '开始币', 'channelExt': 'start'}],"
            + " 'coupons': [{'id': 7, 'coupon_money': 2, 'min': 5}, {'id': 8, 'coupon_money': 50, 'min': 100}],"
            + " 'account': {'uid': 'u10086', 'ggId': 'gg-1', 'flb': 10, 'ttb': 100, 'djq': 20, 'startCoin': 30}}";
    /**
     * U2Server keeps this very object, so a test that edits it changes the server's later answers.
     */
    protected JSONObject data;
    protected final List<String> results = new ArrayList<>();
    protected final WeltaNiaState state = new WeltaNiaState();
    protected U2Server server;
    protected Activity game;

    @Before
    public void startStandIns() throws Exception {
        // RECORDS is static and outlives a test, so it is emptied before the SDK can insert again.
        Provider.RECORDS.clear();
        Robolectric.setupContentProvider(Provider.class, "com.weltania.devtools.Provider");
        data = new JSONObject(DATA);
        server = new U2Server(data);
        // Listens, on loopback, at the port of the URL the SDK is built to call.
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.u2_server_url)).getPort());
        WeltaNia.setListener((event, success, value) -> results.add(event + " " + success + " " + value));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The check comes before each sleep, so a condition already true returns at once. Otherwise
     * each round sleeps 10 ms and then runs due main-looper work, and the test fails on the 501st
     * check, after about 5 s.
     */
    protected void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("not done within 5 s", i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Needs an exact entry: an empty value still leaves its trailing space, as in "init true ".
     */
    protected void awaitResult(String result) throws InterruptedException {
        await(() -> results.contains(result));
    }

    protected void initAndLogin() throws InterruptedException {
        WeltaNia.onInit(state);
        awaitResult("init true ");
        WeltaNia.onLogin(false);
        awaitResult("login true u10086");
    }
}
