/*
 * Sends a channel 2 order with the intent's cid and paymoney.
 */
package com.u2.sdk.ui;

/**
 * Pays with vouchers (channel 2).
 */
public class DzqFragment extends BasePayFragment {

    public DzqFragment() {
        super(2);
    }
}
