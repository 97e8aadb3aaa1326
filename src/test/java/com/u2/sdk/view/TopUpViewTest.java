/*
 * Robolectric tests of the top-up screen that a payment opens. They cover the channel rows and
 * price display, how a coupon, fuli coins and the bill toggle change the amount and exclude each
 * other, and how each order ends: free settlement, a failed request, Alipay, an H5 page, coins,
 * and closing. The helpers open the screen for a price in fen, pick rows and coupons, press pay,
 * and answer the confirmation dialog.
 */
package com.u2.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.WaitConfirmationDialog;
import com.u2.sdk.ui.ChargeActivity;
import com.u2.sdk.ui.U2AliPayActivity;
import com.u2.sdk.ui.WXH5PayActivity;
import com.weltania.android.R;
import com.weltania.android.SdkTestBase;
import com.weltania.android.WeltaNia;
import com.weltania.android.bean.WeltaNiaPay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class TopUpViewTest extends SdkTestBase {

    /**
     * The screen under test; each open call replaces it.
     */
    private ChargeActivity charge;

    /**
     * Opens the screen as the game's pay call and Android open it, for a price in fen.
     */
    private void open(String fen) throws Exception {
        initAndLogin();
        WeltaNia.onPayment(state, new WeltaNiaPay("r1", "s1", "月卡", "30天", fen, "G-1"));
        // Robolectric only records the started intent, so a real ChargeActivity is built from it
        // here.
        charge = Robolectric.buildActivity(ChargeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The amount fills in later, so the fields would still be blank before this wait.
        await(() -> text(R.id.values).length() > 0);
    }

    private String text(int id) {
        return ((TextView) charge.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        charge.findViewById(id).performClick();
    }

    /**
     * From what these tests show, the rows are: 0 Alipay, 1 H5, 2 coins, 3 a row refused the bill
     * toggle, and 4 a row that takes no coupon.
     */
    private void choose(int position) {
        ListView list = charge.findViewById(R.id.lv_pay);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void chooseCoupon(int item) throws Exception {
        // Reset so the wait below sees only the dialog this click opens.
        ShadowAlertDialog.reset();
        click(R.id.charge_rl_deduction);
        await(() -> null != ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private Intent pay() throws Exception {
        click(R.id.btn_pay);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next recorded start; any start with another request code is passed
        // over until the pay page with code 200 appears.
        await(() -> null != (started[0] = shadowOf(charge).getNextStartedActivityForResult()) && 200 == started[0].requestCode);
        return started[0].intent;
    }

    private void confirm(Intent page) {
        // Returning RESULT_OK from the pay page must raise a WaitConfirmationDialog. Its positive
        // button is pressed, and the looper is idled so the outcome reaches the listener.
        shadowOf(charge).receiveResult(page, Activity.RESULT_OK, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof WaitConfirmationDialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsChannelRowsAndFirstChannelsPrice() throws Exception {
        // 680 fen shows as 6.8元 in both price and amount. Row 0 is Alipay with the crossout2 mark,
        // row 2 is the coin row with balance 100.0 and the crossout1 mark, and the fuli balance
        // reads 10.
        open("680");
        ListView list = charge.findViewById(R.id.lv_pay);
        assertEquals(5, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("支付宝", ((TextView) first.findViewById(R.id.tv_paymethod)).getText().toString());
        assertEquals(R.drawable.u2_pay_alipaynormal_btn, shadowOf(((ImageView) first.findViewById(R.id.iv_payicon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.u2_crossout2, shadowOf(((ImageView) first.findViewById(R.id.select)).getDrawable()).getCreatedFromResId());
        View coins = list.getAdapter().getView(2, null, list);
        assertEquals("(余额:100.0)", ((TextView) coins.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals(R.drawable.u2_crossout1, shadowOf(((ImageView) coins.findViewById(R.id.select)).getDrawable()).getCreatedFromResId());
        assertEquals("月卡", text(R.id.PropName));
        assertEquals("6.8元", text(R.id.price));
        assertEquals("6.8元", text(R.id.values));
        assertEquals("余额:10", text(R.id.reduce_fuli));
    }

    @Test
    public void switchingChannelsRedrawsThePrice() throws Exception {
        open("650");
        // In coins, 6.5 yuan shows as 65.0, which is 10 coins per yuan; choosing coins also sets
        // the window to resize for the soft keyboard.
        choose(2);
        assertEquals("65.0金币", text(R.id.price));
        assertEquals("65.0金币", text(R.id.values));
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                charge.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        // Row 4 takes no coupon and ignores fuli coins, so the amount stays 6.5. Back on row 1,
        // the fuli toggle that is still on brings it to 0.5.
        choose(4);
        assertEquals("6.5元", text(R.id.values));
        assertEquals("不支持", text(R.id.tv_deduction));
        click(R.id.fuli_open);
        assertEquals("6.5元", text(R.id.values));
        choose(1);
        assertEquals("0.5元", text(R.id.values));
    }

    @Test
    public void welfareCoinsAreCappedAndTheTwoTogglesRefuseEachOther() throws Exception {
        open("650");
        // The 2.0 coupon gives 4.5, and fuli then takes it to 0.5, the same amount row 1 reaches
        // from 6.5 without a coupon. The bill toggle is then refused with a toast and the amount
        // doesn't change.
        chooseCoupon(1);
        click(R.id.fuli_open);
        assertEquals("0.5元", text(R.id.values));
        click(R.id.charge_bill_open);
        assertEquals("百亿补贴不能与福利币同时使用", ShadowToast.getTextOfLatestToast());
        assertEquals("0.5元", text(R.id.values));

        // With fuli off and bill on, the amount is 6.5 × 0.88 = 5.72; the coupon no longer counts
        // and shows as unavailable. Fuli is then refused while bill is on.
        click(R.id.fuli_open);
        click(R.id.charge_bill_open);
        assertEquals("5.72元", text(R.id.values));
        assertEquals("不可用", text(R.id.tv_deduction));
        ShadowToast.reset();
        click(R.id.fuli_open);
        assertEquals("百亿补贴不能与福利币同时使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billToggleIsRefusedOnVouchersWithoutDjq() throws Exception {
        open("650");
        // Row 3 gets a toast refusing the bill toggle, and the amount stays 6.5.
        choose(3);
        click(R.id.charge_bill_open);
        assertEquals("所选方式暂不支持百亿补贴", ShadowToast.getTextOfLatestToast());
        assertEquals("6.5元", text(R.id.values));
    }

    @Test
    public void couponIsAppliedAndRemoved() throws Exception {
        open("650");
        chooseCoupon(1);
        // The coupon dialog has two items: item 0 removes the coupon, and item 1 is the 2.0
        // coupon, so 6.5 − 2.0 = 4.5.
        assertEquals(2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        assertEquals("4.5元", text(R.id.values));
        assertEquals("2.0元抵扣券", text(R.id.tv_deduction));
        chooseCoupon(0);
        assertEquals("6.5元", text(R.id.values));
        assertEquals("请选择抵扣券", text(R.id.tv_deduction));
    }

    @Test
    public void freeOnlineOrderSettlesAndCloses() throws Exception {
        // 200 fen is 2.0 yuan, which fuli coins cover, so pressing pay reports success and closes
        // the screen.
        open("200");
        click(R.id.fuli_open);
        click(R.id.btn_pay);
        awaitResult("pay true ");
        assertTrue(charge.isFinishing());
    }

    @Test
    public void onlineOrderWithoutAnswerShowsFailure() throws Exception {
        open("650");
        // With the server stopped, the order gets no answer; a failure toast shows and pay becomes
        // clickable again.
        server.stop();
        click(R.id.btn_pay);
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(charge.findViewById(R.id.btn_pay).isClickable());
    }

    @Test
    public void alipayOrderReturnsToTheDialogWhichReportsTheResult() throws Exception {
        open("650");
        // Alipay also starts the service that watches the order, marked by the "payResult" extra;
        // the Alipay page here finishes cancelled.
        Intent alipay = pay();
        assertEquals(U2AliPayActivity.class.getName(), alipay.getComponent().getClassName());
        Intent watch = shadowOf(charge.getApplication()).getNextStartedService();
        assertEquals("payResult", watch.getStringExtra("login_success"));
        Activity page = Robolectric.buildActivity(U2AliPayActivity.class, alipay).setup().get();
        await(page::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());

        // Confirming while the order is unpaid reports failure with the amount and closes the
        // screen.
        confirm(alipay);
        assertTrue(results.contains("pay false 支付失败  金额：6.5"));
        assertTrue(charge.isFinishing());

        String order = server.orders.keySet().iterator().next();
        // After the order is paid and the service sets PayResult to 1, a second confirmation
        // reports success.
        server.markPaid(order);
        Robolectric.buildService(U2SDKService.class, watch).create().startCommand(0, 1).get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return 1 == U2SDKService.PayResult;
        });
        confirm(alipay);
        assertTrue(results.contains("pay true "));
    }

    @Test
    public void h5OrderOpensThePageWithItsReferer() throws Exception {
        open("650");
        // Row 1 is H5: its page loads the order link with the referer header, and backing out of
        // it leads to a failure report.
        choose(1);
        Intent h5 = pay();
        assertEquals("http://game-referer.example", h5.getStringExtra("refer"));
        WXH5PayActivity page = Robolectric.buildActivity(WXH5PayActivity.class, h5).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(h5.getStringExtra("data"), shadowOf(web).getLastLoadedUrl());
        assertEquals("http://game-referer.example", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        page.onBackPressed();
        assertTrue(page.isFinishing());
        confirm(h5);
        assertTrue(results.contains("pay false 支付失败  金额：6.5"));
    }

    @Test
    public void coinOrderIsRefusedOrSettled() throws Exception {
        open("650");
        // A 650 fen order in coins is refused with a toast and the screen stays open; a 200 fen
        // order with fuli on settles.
        choose(2);
        click(R.id.btn_pay);
        await(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(charge.isFinishing());
        assertTrue(charge.findViewById(R.id.btn_pay).isClickable());

        open("200");
        choose(2);
        click(R.id.fuli_open);
        click(R.id.btn_pay);
        awaitResult("pay true ");
        assertTrue(charge.isFinishing());
    }

    @Test
    public void closeReportsCancelledPayment() throws Exception {
        open("650");
        // Closing reports a cancelled payment with its amount, then finishes the screen.
        click(R.id.clear);
        assertTrue(results.contains("pay false 取消支付  金额：6.5"));
        assertTrue(charge.isFinishing());
    }
}
