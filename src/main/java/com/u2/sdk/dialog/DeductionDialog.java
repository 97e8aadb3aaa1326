/*
 * Fetches the coupons for the amount in a U2Task and shows them in an AlertDialog list, with a
 * "none" entry first. A tap hands the chosen coupon, or null, to the listener.
 */
package com.u2.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.SetOnSelectDeduction;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import third.toast.U2Toast;

/**
 * Lists the player's coupons for the amount, and "none"; the choice goes to the listener.
 */
public class DeductionDialog {

    public static void show(final Activity activity, final double money, final SetOnSelectDeduction listener) {
        new U2Task<DeductionInfoResult>(new U2TaskCore<DeductionInfoResult>() {
            @Override
            public DeductionInfoResult doInBackground() {
                return U2HttpApi.getInstance(activity).getDeduction(money);
            }

            @Override
            public void onPostExecute(final DeductionInfoResult result) {
                if (null == result) {
                    // When the server cannot be reached, only a toast shows and the listener is
                    // never called.
                    new U2Toast().showShort("获取抵扣券失败");
                    return;
                }
                // One extra slot holds the "none" entry. With one coupon of 5 the list has two
                // rows, and the second reads "5.0" plus the suffix, because the amount is a
                // double.
                String[] items = new String[result.data.size() + 1];
                items[0] = "不使用抵扣券";
                for (int i = 0; i < result.data.size(); i++) {
                    items[i + 1] = result.data.get(i).getCoupon_money() + "元抵扣券";
                }
                new AlertDialog.Builder(activity).setTitle("选择抵扣券").setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row 0 maps to null and row n to coupon n-1, so tapping the second row
                        // passes data.get(0).
                        listener.getDeduction(0 == which ? null : result.data.get(which - 1));
                    }
                }).show();
            }
        }).execute();
    }
}
