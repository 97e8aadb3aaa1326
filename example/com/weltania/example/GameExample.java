/*
 * Runs the example end to end under Robolectric against a local U2Server built from DATA. run
 * starts the server on the port of the u2_server_url string, registers the devtools Provider,
 * builds GameActivity and idles the main looper until the game has started an activity. It then
 * builds ChargeActivity from that intent and waits for its amount view to fill. It prints the role
 * count, the screen's texts and every record the Provider holds, and the finally block stops the
 * server even when a step throws.
 */
package com.weltania.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.u2.sdk.ui.ChargeActivity;
import com.u2.server.U2Server;
import com.weltania.android.R;
import com.weltania.devtools.Provider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example under Robolectric: starts the U2 server and devtools stand-ins, launches what
 * Android would launch (the Application, GameActivity, the top-up screen that pay starts) and
 * prints what the game and devtools receive. Run with: mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Single-quoted JSON, which org.json accepts; it holds the game's pay config, four pay
     * channels, one coupon of 5 with a minimum of 20, and the account with its balances.
     */
    private static final String DATA = "{'games': [{'gameId': 101, 'appId': 2001,"
            + " 'payConfig': {'discount': 0.85, 'isbill': 1, 'discountbi': 0.8, 'djq': 1}}],"
            + " 'channels': [{'channelId': 3, 'channelDes': '支付宝', 'channelExt': 'zfb'},"
            + " {'channelId': 44, 'channelDes': '微信', 'channelExt': 'wx'},"
            + " {'channelId': 1, 'channelDes': '金币', 'channelExt': 'ptb'},"
            + " {'channelId': 4, 'channelDes': '开始币', 'channelExt': 'start'}],"
            + " 'coupons': [{'id': 7, 'coupon_money': 5, 'min': 20}],"
            + " 'account': {'uid': 'u10086', 'ggId': 'gg-1', 'flb': 12, 'ttb': 300, 'djq': 40, 'startCoin': 88}}";

    @Test
    public void run() throws Exception {
        U2Server server = new U2Server(new JSONObject(DATA));
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.u2_server_url)).getPort());
        Robolectric.setupContentProvider(Provider.class, "com.weltania.devtools.Provider");
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            Intent topUp = null;
            // Polls at most 300 times with a 10 ms sleep, about three seconds in all: the sleep
            // gives work on other threads time, idle() runs what was posted to the main looper,
            // and the loop stops at the first started activity.
            for (int i = 0; i < 300 && null == topUp; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                topUp = shadowOf(game).getNextStartedActivity();
            }
            System.out.println("roles on the U2 server: " + server.roles.size());
            ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, topUp).setup().get();
            TextView price = charge.findViewById(R.id.values);
            for (int i = 0; i < 300 && 0 == price.length(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("top-up screen: " + ((TextView) charge.findViewById(R.id.PropName)).getText()
                    + ", price " + ((TextView) charge.findViewById(R.id.price)).getText()
                    + ", to pay " + price.getText() + " " + ((TextView) charge.findViewById(R.id.discount)).getText());
            // Advances the main looper clock by five seconds so delayed posts run before the
            // records are read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            for (ContentValues record : Provider.RECORDS) {
                System.out.println("devtools record: " + record);
            }
        } finally {
            server.stop();
        }
    }
}
