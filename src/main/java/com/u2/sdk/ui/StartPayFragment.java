/*
 * Sends a channel 4 order with the intent's cid and paymoney.
 */
package com.u2.sdk.ui;

/**
 * Pays with start coins (channel 4).
 */
public class StartPayFragment extends BasePayFragment {

    public StartPayFragment() {
        super(4);
    }
}
