/*
 * Robolectric tests that drive the SDK through WeltaNia and U2HttpApi against the test server that
 * SdkTestBase provides. They check that a role report reaches the server, that a payment opens
 * ChargeActivity with the order and pay config, that SumPay maps server answers into ResultCode,
 * and that U2SDKService sets PayResult only after the order is marked paid.
 */
package com.u2.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.ChargeActivity;
import com.weltania.android.SdkTestBase;
import com.weltania.android.WeltaNia;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class U2SdkTest extends SdkTestBase {

    /**
     * Every SumPay argument is fixed except pay type, item id, money and order number; "r1", "s1"
     * and "G-1" match what the other tests send.
     */
    private ResultCode sumPay(int payType, String itemId, double payMoney, String orderNo) {
        return U2HttpApi.getInstance(game).SumPay(payType, "0", 0, itemId, payMoney, "0", "r1", "s1", 1.0, 6.5,
                orderNo, "月卡", "30天", null, "G-1");
    }

    @Test
    public void roleReachesTheServer() throws Exception {
        initAndLogin();
        WeltaNia.onUpRole(state, new WeltaNiaRole("r1", "Aster", "12", "s1", "Server 1", "3500"));
        await(() -> 1 == server.roles.size());
        JSONObject role = server.roles.get(0);
        // All six role fields arrive as given, and extra is sent as an empty JSON object, which
        // prints as {}.
        assertEquals("r1 Aster 12 s1 Server 1 3500 {}", role.getString("roleId") + " " + role.getString("roleName") + " "
                + role.getString("roleLevel") + " " + role.getString("serverId") + " " + role.getString("serverName") + " "
                + role.getString("rolePower") + " " + role.getJSONObject("extra"));
    }

    @Test
    public void requestPayStartsTopUpWithOrderAndPayConfig() throws Exception {
        WeltaNia.onInit(state);
        awaitResult("init true ");
        WeltaNia.onPayment(state, new WeltaNiaPay("r1", "s1", "月卡", "30天", "648", "G-1"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), intent.getComponent().getClassName());
        // The price "648" in fen reaches the screen as 6.48 yuan; the tolerance allows for
        // floating-point rounding.
        assertEquals(6.48, intent.getDoubleExtra("money", 0), 1e-9);
        assertEquals("r1 s1 月卡 30天 G-1", intent.getStringExtra("roleid") + " " + intent.getStringExtra("serverid") + " "
                + intent.getStringExtra("productname") + " " + intent.getStringExtra("productdesc") + " " + intent.getStringExtra("attach"));
        // The pay config extras are discount 1.0, isbill 1, discountbi 0.88 and djq 0. Each
        // default passed to the getter differs from the expected value, so a missing extra fails
        // the test.
        assertEquals(1.0, intent.getDoubleExtra("discount", 0), 0);
        assertEquals(1, intent.getIntExtra("isbill", 0));
        assertEquals(0.88, intent.getDoubleExtra("discountbi", 0), 0);
        assertEquals(0, intent.getIntExtra("djq", 1));
    }

    @Test
    public void sumPayMapsTheServersAnswer() throws Exception {
        initAndLogin();
        // Zero money maps to code 11. With 6.5 and type 3 the answer is code 1, h5 "0", and an
        // order string naming o2.
        assertEquals(11, sumPay(3, "zfb", 0, "o1").code);
        ResultCode alipay = sumPay(3, "zfb", 6.5, "o2");
        assertEquals(1, alipay.code);
        assertEquals("0", alipay.h5);
        assertTrue(alipay.data.contains("out_trade_no=o2"));
        // Type 44 returns a link on the local test server instead.
        ResultCode h5 = sumPay(44, "wx", 6.5, "o3");
        assertEquals(1, h5.code);
        assertTrue(h5.data.startsWith("http://127.0.0.1:"));
        server.stop();
        // Once the server is stopped there is no answer, and SumPay returns null.
        assertNull(sumPay(3, "zfb", 6.5, "o4"));
    }

    @Test
    public void serviceSetsPayResultOnlyOnceTheOrderIsPaid() throws Exception {
        initAndLogin();
        sumPay(3, "zfb", 6.5, "o5");
        // PayResult is static, so it is reset to keep values from earlier tests out.
        U2SDKService.PayResult = 0;
        Robolectric.buildService(U2SDKService.class, new Intent().putExtra("login_success", "payResult")).create().startCommand(0, 1);
        // Three rounds of 3 s of main-looper time plus short real sleeps; PayResult must still be
        // 0 while the order is unpaid.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, U2SDKService.PayResult);

        server.markPaid("o5");
        // After the order is paid, the looper keeps advancing until PayResult turns 1.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return 1 == U2SDKService.PayResult;
        });
    }
}
