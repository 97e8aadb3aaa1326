/*
 * Holds the SDK's shared statics and polls the state of the last order. When onStartCommand gets
 * login_success "payResult", it resets the count and schedules check on the main looper. Each
 * check runs getOrderState in a U2Task. On code 1 it sets PayResult and stops the service;
 * otherwise it reschedules itself until MAX_CHECKS is reached.
 */
package com.u2.sdk.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

/**
 * The SDK's shared state, and the watch on the last order: started with login_success=payResult,
 * it asks the server for that order's state every few seconds, a bounded number of times, and sets
 * PayResult to 1 once it is paid.
 */
public class U2SDKService extends Service {

    public static int appId;
    public static boolean appIsLandscape;
    public static boolean isVeGameEngine;
    /**
     * Balances of the logged-in player: welfare coins, coins, vouchers and start coins.
     */
    public static int flb;
    public static double ttb;
    public static double djq;
    public static double startCoin;
    /**
     * 1 once the last order is paid.
     */
    public static int PayResult;

    private final static long CHECK_DELAY = 3000L;
    /**
     * With a 3000 ms delay and 20 checks, the first query goes out about 3 s after the start and
     * the last about 60 s after it, plus the time each request takes.
     */
    private final static int MAX_CHECKS = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int checks;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
                @Override
                public ResultCode doInBackground() {
                    return U2HttpApi.getInstance(U2SDKService.this).getOrderState();
                }

                @Override
                public void onPostExecute(ResultCode result) {
                    if (null != result && 1 == result.code) {
                        PayResult = 1;
                        stopSelf();
                    } else if (++checks < MAX_CHECKS) {
                        handler.postDelayed(check, CHECK_DELAY);
                    } else {
                        stopSelf();
                    }
                }
            }).execute();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent && "payResult".equals(intent.getStringExtra("login_success"))) {
            checks = 0;
            // Removing any pending check first keeps a second start from running two polling
            // chains at once.
            handler.removeCallbacks(check);
            handler.postDelayed(check, CHECK_DELAY);
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it, so polling
        // ends with the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops the pending check so that no query is scheduled after the service is gone.
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
