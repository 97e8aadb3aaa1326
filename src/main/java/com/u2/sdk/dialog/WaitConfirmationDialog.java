/*
 * A confirmation dialog that reads U2SDKService.PayResult when the player taps the button, reports
 * success or failure to the game and finishes the top-up activity.
 */
package com.u2.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;

/**
 * Shown when the payment page returns: the game learns the result as the service last saw it,
 * and the top-up screen closes.
 */
public class WaitConfirmationDialog extends AlertDialog {

    /**
     * These statics must be set before construction, since the constructor builds the message text
     * from them.
     */
    public static double money;
    public static String productdesc;
    /**
     * "zfb" for Alipay, "h5" for the H5 page.
     */
    public static String paytype;

    public WaitConfirmationDialog(final Activity activity) {
        super(activity);
        // The dialog cannot be cancelled, so the button is the only way out and the game always
        // gets a pay result.
        setCancelable(false);
        setTitle("支付确认");
        setMessage(("zfb".equals(paytype) ? "支付宝" : "网页支付") + "\n金额：" + money + "元\n" + productdesc);
        setButton(BUTTON_POSITIVE, "已完成支付", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (1 == U2SDKService.PayResult) {
                    U2BridgeDelegate.bridge.pay(true, "支付成功  金额：" + money);
                } else {
                    U2BridgeDelegate.bridge.pay(false, "支付失败  金额：" + money);
                }
                activity.finish();
            }
        });
    }
}
