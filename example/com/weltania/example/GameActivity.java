/*
 * Drives a WeltaNia game session from one activity: onCreate registers a listener and starts init,
 * a successful init triggers login, and a successful login runs play, which reports a role and
 * requests a payment. The same WeltaNiaState instance goes to every WeltaNia call that takes one.
 * The lifecycle overrides pass activity results, permission results and configuration changes on
 * to WeltaNia after the platform's own handling.
 */
package com.weltania.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.WeltaNia;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;

/**
 * The game's part only: calls the WeltaNia entry and forwards its activity callbacks to it.
 */
public class GameActivity extends Activity {

    private final WeltaNiaState state = new WeltaNiaState();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before onInit because the whole init, login, play chain moves forward only
        // from inside this listener.
        WeltaNia.setListener(new WeltaNia.Listener() {
            @Override
            public void onResult(String event, boolean success, String data) {
                System.out.println("game listener: " + event + " " + (success ? "success" : "failure") + " " + data);
                // A failed init or login only prints, and nothing further runs.
                if ("init".equals(event) && success) {
                    WeltaNia.onLogin(false);
                } else if ("login".equals(event) && success) {
                    play();
                }
            }
        });
        WeltaNia.onInit(state);
    }

    private void play() {
        WeltaNiaRole role = new WeltaNiaRole("r1001", "Aster", "12", "s1", "Server 1", "3500");
        // Reports the same role three times in a row, all before the payment request.
        for (int i = 0; i < 3; i++) {
            WeltaNia.onUpRole(state, role);
        }
        WeltaNia.onPayment(state, new WeltaNiaPay("r1001", "s1", "月卡", "30 days of gems", "3000", "GAME-ORDER-1"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WeltaNia.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WeltaNia.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WeltaNia.onConfiguration(newConfig);
    }
}
