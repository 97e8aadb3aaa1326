/*
 * Runs payV2 of the Alipay SDK on the intent's order string in a U2Task, then sets the activity
 * result and finishes.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.Map;

/**
 * Hands the order string in "data" to Alipay, then returns to the top-up screen.
 */
public class U2AliPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String data = getIntent().getStringExtra("data");
        new U2Task<Map<String, String>>(new U2TaskCore<Map<String, String>>() {
            @Override
            public Map<String, String> doInBackground() {
                return new PayTask(U2AliPayActivity.this).payV2(data, true);
            }

            @Override
            public void onPostExecute(Map<String, String> result) {
                Logger.msg("alipay: " + result);
                // Only resultStatus "9000" gives RESULT_OK; any other status, or a null map, gives
                // RESULT_CANCELED, and ChargeActivity opens its dialog either way.
                setResult(null != result && "9000".equals(result.get("resultStatus")) ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        }).execute();
    }
}
