/*
 * Base class of the balance pay channels. pay reads cid and paymoney from the activity's intent
 * and calls sendOrder. sendOrder posts the order through SumPay in a U2Task, with a fresh
 * out-trade number, the role, the product and the original amount. setContext must be called
 * before pay, since both methods read the activity.
 */
package com.u2.sdk.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import third.toast.U2Toast;

/**
 * Sends the order of a balance channel (coins, guazi, voucher, start coin) with the extras
 * topUpView put on the activity's intent. A settled order (code 11) reports success and closes
 * the screen; any other answer shows its message. Every answer makes the pay button clickable again.
 */
public class BasePayFragment {

    protected FragmentActivity activity;
    private final int payType;

    protected BasePayFragment(int payType) {
        this.payType = payType;
    }

    public void setContext(FragmentActivity activity) {
        this.activity = activity;
    }

    public void pay() {
        Intent intent = activity.getIntent();
        sendOrder(payType, intent.getStringExtra("cid"), intent.getDoubleExtra("paymoney", 0));
    }

    protected void sendOrder(final int payType, final String cid, final double payMoney) {
        final Intent intent = activity.getIntent();
        // money is the order's amount and appears in the success message; payMoney is what the
        // channel charges.
        final double money = intent.getDoubleExtra("money", 0);
        // Channel 2 may carry the "discount" extra as the int 1 instead of the game's rate.
        final double discount = ((Number) intent.getExtras().get("discount")).doubleValue();
        new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                // Util.getOutTradeNo runs on every send, and SumPay records its value as the
                // number the order poll asks about.
                return U2HttpApi.getInstance(activity).SumPay(payType, intent.getStringExtra("sb"),
                        intent.getIntExtra("flb", 0), intent.getStringExtra("type"), payMoney, cid,
                        intent.getStringExtra("roleid"), intent.getStringExtra("serverid"), discount, money,
                        Util.getOutTradeNo(), intent.getStringExtra("productname"),
                        intent.getStringExtra("productdesc"), intent.getStringExtra("fcallbackurl"),
                        intent.getStringExtra("attach"));
            }

            @Override
            public void onPostExecute(ResultCode res) {
                // The view is looked up by name through MResource, so the layout must contain an
                // id named btn_pay.
                activity.findViewById(MResource.getIdByName(activity, "id", "btn_pay")).setClickable(true);
                if (null == res) {
                    new U2Toast().showShort("支付失败");
                } else if (11 == res.code) {
                    U2BridgeDelegate.bridge.pay(true, "支付成功  金额：" + money);
                    activity.finish();
                } else {
                    new U2Toast().showShort(res.msg);
                }
            }
        }).execute();
    }
}
