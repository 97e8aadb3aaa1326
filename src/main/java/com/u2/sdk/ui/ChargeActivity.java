/*
 * Shows the topUpView content and, when a page started with request 200 returns, opens
 * WaitConfirmationDialog.
 */
package com.u2.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.u2.sdk.dialog.WaitConfirmationDialog;
import com.u2.sdk.view.topUpView;

/**
 * Hosts the top-up screen; a payment page returning (request 200) brings the confirmation dialog.
 */
public class ChargeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new topUpView(this).getContentView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored: whether OK or canceled, the dialog decides from PayResult.
        if (200 == requestCode) {
            new WaitConfirmationDialog(this).show();
        }
    }
}
