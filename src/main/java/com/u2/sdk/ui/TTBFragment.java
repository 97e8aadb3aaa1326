/*
 * Sends with the cid and amount given to setdata, not those from the intent.
 */
package com.u2.sdk.ui;

/**
 * Pays with coins (channel 1) or guazi (channel 5, intent type "guazi").
 */
public class TTBFragment extends BasePayFragment {

    private String cid;
    private double money;

    public TTBFragment() {
        super(1);
    }

    /**
     * Must run before pay; otherwise cid is null and the amount is 0.
     */
    public void setdata(String cid, double money) {
        this.cid = cid;
        this.money = money;
    }

    @Override
    public void pay() {
        sendOrder("guazi".equals(activity.getIntent().getStringExtra("type")) ? 5 : 1, cid, money);
    }
}
