/*
 * Builds and drives a checkout screen for an in-game purchase. It reads the order from the
 * activity's intent, loads the payment channels from the server and lists them. It then recomputes
 * the amount due whenever the channel, a coupon, welfare coins or the bill-subsidy rate changes.
 * Changes are routed by channel id to display routines that write payMoney and the price labels:
 * setPTB for ids 1 and 5, setDJQ for 2, setstartcoin for 4 and setDiscount for the rest.
 * getDeduction repeats that arithmetic inline when the coupon dialog answers. The pay button
 * writes the order onto the activity's intent and hands it to a fragment, or for online channels
 * calls pay(), which sends the order on a ThreadPoolManager task and posts the answer back to the
 * view to open an Alipay or H5 payment screen. The channel list, selected index, coupon id and
 * rates live in fields shared by all these handlers, so the list must have loaded before any of
 * them runs.
 */
package com.u2.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.DeductionDialog;
import com.u2.sdk.dialog.WaitConfirmationDialog;
import com.u2.sdk.domain.ChannelMessage;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.SetOnSelectDeduction;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.DzqFragment;
import com.u2.sdk.ui.StartPayFragment;
import com.u2.sdk.ui.TTBFragment;
import com.u2.sdk.ui.U2AliPayActivity;
import com.u2.sdk.ui.WXH5PayActivity;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import third.toast.U2Toast;

/**
 * Registered with DeductionDialog as the SetOnSelectDeduction listener, so a coupon picked there
 * comes back through getDeduction.
 */
public class topUpView extends BaseView implements SetOnSelectDeduction {

    private TextView tv_back;
    private TextView tv_add;

    /**
     * Application context, used for resource ids, inflation and the HTTP API; starting screens and
     * changing window modes go through activity instead.
     */
    private final Context ctx;
    private final FragmentActivity activity;
    /**
     * Sampled once in the constructor; the list-click handler uses it to pick the soft-input mode,
     * so a later rotation is not reflected in it.
     */
    private final boolean isPortrait;
    /**
     * 左侧列表
     */
    private final ListView lvPay;
    private final RelativeLayout rlDeduction;
    private final TextView tvProductName;
    /**
     * 原价
     */
    private final TextView tvPrice;
    /**
     * 实际消费
     */
    private final TextView tvValues;
    /**
     * 福利币余额
     */
    private final TextView reduce_fuli;
    /**
     * 全局折扣
     */
    private final TextView tvDiscount;
    /**
     * 关闭图标
     */
    private final ImageView ivClear;
    /**
     * 拖拽view
     */
    private final View vSlider;

    private final ImageView ivInGame;


    private final Button btnPay;
    /**
     * Created only in getChannel's result callback, so it stays null until the channel list has
     * loaded.
     */
    private ChannelAdapter payAdapter;
    /**
     * Static: filled by getChannel and read by every handler through the selected index, so a
     * later instance's load replaces the list an earlier one reads.
     */
    public static List<ChannelMessage> charge_channels;
    /**
     * In yuan, from the intent's money extra (1 when absent); coin channels show it multiplied by
     * 10.
     */
    private double topUpAmount;//充值金额
    /**
     * Result of the last display routine: yuan for most channels but coins for ids 1 and 5, which
     * is why the pay button divides it by 10 for id 1.
     */
    private double payMoney;//支付金额
    private String roleId;
    private String serverId;
    public static boolean isCharge;
    //选中的下标
    private int selectedId;
    private String productName;
    private String productDescription;
    private String topUpCallbackUrl;
    private String extendParameter;
    private String type;
    /**
     * 红包券抵扣的金额
     */
    private double deductionAmount;
    /**
     * Rate applied to the payable amount: equals discountCost normally and discountbi while the
     * bill subsidy is on; exactly 1.0 means no discount and hides the rate label.
     */
    private double discount = 1.0;//兑换比率
    /**
     * Base rate from the intent's discount extra; it restores discount when the subsidy is
     * switched off and is the only rate setstartcoin uses.
     */
    private double discountCost = 1.0;
    private TextView tvDeduction;
    /**
     * Coupon id sent with the order; "0" means no coupon and is restored whenever the coupon is
     * cleared or the subsidy is toggled.
     */
    private String cid = "0";//选择红包券的id
    private LinearLayout bill_re;
    /**
     * Subsidy rate, rounded to two decimals in init; it is only read when isbill is 1.
     */
    private double discountbi;//百亿补贴率
    /**
     * When 1, the bill subsidy may be combined with the voucher channel (id 2); any other value
     * makes that channel refuse or switch off the subsidy.
     */
    private int djq;//代金券是否使用百亿补贴
    private TextView tvDiscountBill;
    private ImageView ivFuliOpen;
    private ImageView ivChargeBillOpen;
    /**
     * isStartFuli and isStartBill are kept mutually exclusive: each toggle refuses to turn on
     * while the other one is on.
     */
    private boolean isStartFuli;
    public static int isflb = 1;
    private LinearLayout flb_lin;
    /**
     * Whole welfare coins to spend, capped at the floor of what remains after the coupon; set back
     * to 0 when the toggle is switched off.
     */
    private int useFuliNumber;
    private boolean isStartBill;
    /**
     * 1 shows the bill-subsidy row and reads its rate and djq from the intent; any other value
     * hides the row.
     */
    private int isbill;
    private DeductionInfoResult.DataBean dataBean;

    private final String notice = " ";
    private final InputMethodManager inputMethod;


    /**
     * Inflates the layout, wires the listeners and starts loading the channel list; the totals are
     * only filled in later, when that list arrives and init() runs.
     */
    public topUpView(FragmentActivity activity) {
        inputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.activity = activity;
        ctx = activity.getApplicationContext();
        isPortrait = (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout follows the SDK's landscape flag rather than the current configuration, which
        // isPortrait reads separately.
        if (U2SDKService.appIsLandscape) {
            content_view = inflater.inflate(
                    MResource.getIdByName(ctx, "layout", "ttw_charge_lan"), null);
        } else {
            content_view = inflater.inflate(
                    MResource.getIdByName(ctx, "layout", "ttw_charge"), null);
        }
        // Clicks on the background reach onClick below, which resets the soft-input mode.
        content_view.setOnClickListener(this);

        lvPay = content_view.findViewById(
                MResource.getIdByName(ctx, "id", "lv_pay"));
        rlDeduction = content_view.findViewById(
                MResource.getIdByName(ctx, "id", "charge_rl_deduction")
        );
        // The dialog is given the current gross amount, and its choice comes back through
        // getDeduction; the row is made unclickable while the bill subsidy is on.
        rlDeduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeductionDialog.show(activity, topUpAmount, topUpView.this);
            }
        });
        // The result callback calls init() and uses views assigned further down, so it must not
        // run before this constructor has returned.
        getChannel(activity);

        flb_lin = content_view.findViewById(MResource.getIdByName(ctx, "id", "flb_lin"));
        reduce_fuli = content_view.findViewById(MResource.getIdByName(ctx, "id", "reduce_fuli"));
        tvPrice = content_view.findViewById(MResource.getIdByName(ctx, "id", "price"));
        // The original price is drawn struck through, next to the amount actually due.
        tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线

        tvProductName = content_view.findViewById(MResource.getIdByName(ctx, "id", "PropName"));

        tvValues = content_view.findViewById(MResource.getIdByName(ctx, "id", "values"));

        tvDiscount = content_view.findViewById(MResource.getIdByName(ctx, "id", "discount"));

        ivClear = content_view.findViewById(MResource.getIdByName(ctx, "id", "clear"));

        btnPay = content_view.findViewById(MResource.getIdByName(ctx, "id", "btn_pay"));
        tvDeduction = content_view.findViewById(MResource.getIdByName(ctx, "id", "tv_deduction"));
        bill_re = content_view.findViewById(MResource.getIdByName(ctx, "id", "bill_re"));
        tvDiscountBill = content_view.findViewById(MResource.getIdByName(ctx, "id", "discount_bill"));

        ivFuliOpen = content_view.findViewById(MResource.getIdByName(ctx, "id", "fuli_open"));
        // Switches welfare coins on or off and then recomputes the total for the selected channel;
        // it is refused while the bill subsidy is on.
        ivFuliOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStartBill) {
                    new U2Toast().showShort("百亿补贴不能与福利币同时使用");
                    return;
                }
                if (isStartFuli) {
                    ivFuliOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                    isStartFuli = false;
                    useFuliNumber = 0;
                } else {
                    // The coins used are the balance or the floor of what is left after the
                    // coupon, whichever is less: amount 30, coupon 5 and a balance of 40 give 25;
                    // a balance of 10 gives 10.
                    if (U2SDKService.flb <= (topUpAmount - deductionAmount)) {
                        useFuliNumber = U2SDKService.flb;
                    } else {
                        useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                    }
                    isStartFuli = true;
                    ivFuliOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_open"));
                }

                // Recomputes the total through the routine for the selected channel; an id not
                // listed here leaves the previous figures on screen.
                switch (charge_channels.get(selectedId).channelId) {
                    case 1:
                        setPTB();
                        break;
                    case 2:
                        setDJQ();
                        break;
                    case 3:
                    case 15:
                    case 16:
                    case 22:
                    case 35:
                    case 36:
                    case 41:
                    case 42:
                    case 44:
                    case 45:
                    case 46:
                        setDiscount();
                        break;
                    case 4:
                        setstartcoin();
                        break;
                    case 5:
                        setPTB();
                        break;
                }

            }
        });

        ivChargeBillOpen = content_view.findViewById(MResource.getIdByName(ctx, "id", "charge_bill_open"));
        // Switches the bill subsidy on or off; both directions drop any chosen coupon, because the
        // coupon row is disabled while the subsidy is on.
        ivChargeBillOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStartFuli) {
                    new U2Toast().showShort("百亿补贴不能与福利币同时使用");
                    return;
                }
                // Turning off restores the base rate, the coupon prompt and the clickable coupon
                // row.
                if (isStartBill) {
                    ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                    isStartBill = false;
                    deductionAmount = 0;
                    cid = "0";
                    tvDeduction.setText("请选择抵扣券");
                    tvDeduction.setTextColor(Color.parseColor("#2598ff"));
                    discount = discountCost;
                    rlDeduction.setClickable(true);
                } else {
                    // The voucher channel accepts the subsidy only when djq is 1.
                    if (2 == charge_channels.get(selectedId).channelId && 1 != djq) {
                        new U2Toast().showShort("所选方式暂不支持百亿补贴");
                        return;
                    }
                    ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_open"));
                    // While on, the subsidy rate replaces discountCost as the multiplier in every
                    // display routine except setstartcoin.
                    discount = discountbi;
                    isStartBill = true;
                    deductionAmount = 0;
                    cid = "0";
                    tvDeduction.setText("不可用");
                    tvDeduction.setTextColor(Color.parseColor("#999999"));
                    rlDeduction.setClickable(false);
                }
                switch (charge_channels.get(selectedId).channelId) {
                    case 1:
                        setPTB();
                        break;
                    case 2:
                        setDJQ();
                        break;
                    case 3:
                    case 15:
                    case 16:
                    case 22:
                    case 35:
                    case 36:
                    case 41:
                    case 42:
                    case 44:
                    case 45:
                    case 46:
                        setDiscount();
                        break;
                    case 4:
                        setstartcoin();
                        break;
                    case 5:
                        setPTB();
                        break;
                }
            }
        });
        // Records the amount for the confirmation dialog, writes the order onto the activity's
        // intent and dispatches it by channel id.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U2SDKService.PayResult = 0;
                WaitConfirmationDialog.money = payMoney;
                // For id 1 payMoney is in coins, at 10 per yuan, so 52.8 coins are recorded as
                // 5.28.
                if (1 == charge_channels.get(selectedId).channelId) {
                    WaitConfirmationDialog.money = payMoney / 10.0;
                }
                WaitConfirmationDialog.productdesc = productDescription;
                // Stops a second tap from starting another payment while this one is under way; the
                // order's answer makes the button clickable again.
                btnPay.setClickable(false);
                // The extras go onto the intent that started the activity, the same one init()
                // read the order from, rather than onto a new intent.
                final Intent intent = activity.getIntent();
                intent.putExtra("roleid", roleId);
                intent.putExtra("serverid", serverId);
                intent.putExtra("money", topUpAmount);
                intent.putExtra("paymoney", payMoney);
                intent.putExtra("cid", cid);
                intent.putExtra("flb", useFuliNumber);
                // sb is "1" while the bill subsidy is on and "0" otherwise; payOnline sends the
                // same flag to the server.
                if (isStartBill) {
                    intent.putExtra("sb", "1");
                } else {
                    intent.putExtra("sb", "0");
                }
                // Ids 1 and 5 go to TTBFragment with different type extras, 2 goes to DzqFragment,
                // 4 to StartPayFragment and the online ids to payOnline.
                switch (charge_channels.get(selectedId).channelId) {
                    case 1:
                        //金币的充值
                        intent.putExtra("type", "ptb");
                        final TTBFragment fragment_ptb = new TTBFragment();
                        fragment_ptb.setdata(cid, payMoney);
                        fragment_ptb.setContext(activity);
                        fragment_ptb.pay();
                        break;
                    case 11:
                    case 22:
                    case 15:
                    case 16:
                    case 35:
                    case 36:
                    case 41:
                    case 42:
                    case 44:
                    case 45:
                    case 46:
                    case 3:
                        payOnline();
                        break;
                    case 2:
                        // With the subsidy off the discount extra is overwritten with 1; with it
                        // on, the extra is left as the caller set it.
                        if (!isStartBill) {
                            intent.putExtra("discount", 1);
                        }
                        final DzqFragment fragment = new DzqFragment();
                        fragment.setContext(activity);
                        fragment.pay();
                        break;
                    case 5:
                        intent.putExtra("type", "guazi");
                        final TTBFragment fragment_guazi = new TTBFragment();
                        fragment_guazi.setdata(cid, payMoney);
                        fragment_guazi.setContext(activity);
                        fragment_guazi.pay();
                        break;
                    case 4:
                        final StartPayFragment fragment_coin = new StartPayFragment();
                        fragment_coin.setContext(activity);
                        fragment_coin.pay();
                        break;
                }

            }
        });

        // Closing reports a cancelled payment, with the gross amount, to the bridge before
        // finishing the activity.
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U2BridgeDelegate.bridge.pay(false, "取消支付  金额：" + topUpAmount);
                activity.finish();
            }
        });


        // Selecting a channel redraws the check marks, recomputes the total for the new channel
        // and adjusts the soft-input mode.
        lvPay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedId = position;
                payAdapter.notifyDataSetChanged();
                // Moving to the voucher channel while the subsidy is on and djq is not 1 switches
                // the subsidy off the same way its toggle does, then tells the user.
                if (2 == charge_channels.get(position).channelId) {//代金券
                    if (isStartBill && 1 != djq) {
                        deductionAmount = 0;
                        cid = "0";
                        tvDeduction.setText("请选择抵扣券");
                        tvDeduction.setTextColor(Color.parseColor("#2598ff"));
                        discount = discountCost;
                        isStartBill = false;
                        ivChargeBillOpen.setImageResource(MResource.getIdByName(ctx, "drawable", "u2_safe_close"));
                        rlDeduction.setClickable(true);
                        new U2Toast().showShort("所选支付方式暂不支持百亿补贴");
                    }
                    setDJQ();

                } else if (1 == charge_channels.get(position).channelId || 5 == charge_channels.get(position).channelId) {
                    setPTB();
                }else if (4==charge_channels.get(position).channelId){
                    setstartcoin();
                } else {
                    setDiscount();
                }
                // getItemId returns the position, so id is the row index here.
                if (0 > id)
                    return;
                int itemId = (int) id;
                // Landscape only changes the mode for rows 0 and 5, setting ADJUST_NOTHING;
                // portrait uses ADJUST_NOTHING for row 5 and ADJUST_RESIZE for every other row.
                if (!isPortrait) {
                    if (5 == itemId || 0 == itemId) {
                        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    }
                } else {
                    activity.getWindow().setSoftInputMode(5 == itemId ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
            }

        });
        vSlider = content_view.findViewById(MResource.getIdByName(ctx, "id", "v_slider"));
        ivInGame = content_view.findViewById(MResource.getIdByName(ctx, "id", "iv_ingame"));
    }

    /**
     * 调用在线支付
     */
    private void payOnline() {
        // Gathers the flags for the selected online channel and a fresh trade number from Util,
        // then calls pay() with the current fields.
        int pay_type = charge_channels.get(selectedId).channelId;
        String sb;
        if (isStartBill) {
            sb = "1";
        } else {
            sb = "0";
        }
        int flb;
        // Welfare coins are sent only while their toggle is on.
        if (isStartFuli) {
            flb = useFuliNumber;
        } else {
            flb = 0;
        }
        // channelExt, such as "wx" for the row the adapter draws with the WeChat icon, is sent as
        // the channel's item id.
        String itemId = charge_channels.get(selectedId).channelExt;
        pay(pay_type, sb, flb,itemId, payMoney, cid, roleId, serverId, discount, topUpAmount, Util.getOutTradeNo(),
                productName, productDescription, topUpCallbackUrl, extendParameter);

    }

    /**
     * 调用支付接口
     *
     * @param sb                是否开启百亿补贴
     * @param flb               使用福利币的数量
     * @param itemId            支付方式的扩展标识
     */
    public void pay(final int payType, final String sb, final int flb, final String itemId, final double paymoney, final String cid,
                    final String roleId, final String serverId, final double discount, final double topUpAmount,
                    final String outTradeNo, final String productName, final String productDescription,
                    final String topUpCallbackUrl, final String extendParameter) {
        // Runs SumPay on a ThreadPoolManager task and posts the result to content_view, so the
        // handling below runs on the UI thread. The parameters shadow the fields of the same
        // names, so the callback's topUpAmount is the value passed in.
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                // Any exception from the request leaves result null, which the callback reports as
                // a failed payment.
                ResultCode result = null;
                try {
                    result = U2HttpApi.getInstance(ctx).SumPay(
                            payType, sb, flb,itemId, paymoney, cid, roleId,
                            serverId, discount, topUpAmount, outTradeNo,
                            productName, productDescription, topUpCallbackUrl,
                            extendParameter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ResultCode res = result;
                content_view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enabled whatever the outcome, so the user can try again after a
                        // failure.
                        btnPay.setClickable(true);
                        if (res == null) {
                            new U2Toast().showShort("支付失败");
                        } else {
                            // Code 11 is the case where nothing has to be paid: success is
                            // reported to the bridge and the activity closes without the message
                            // toast.
                            if (11 == res.code) {//免支付
                                U2BridgeDelegate.bridge.pay(true, "支付成功  金额：" + topUpAmount);
                                activity.finish();
                                return;
                            }
                            // Code 1 starts U2SDKService with the payResult extra, then opens a
                            // payment screen for request code 200, chosen by res.h5.
                            if (1 == res.code) {
                                Intent serviceIntent = new Intent(ctx, U2SDKService.class);
                                serviceIntent.putExtra("login_success", "payResult");
                                activity.startService(serviceIntent);
                                // "0" opens U2AliPayActivity with the returned data; any other
                                // value opens WXH5PayActivity, which is skipped when
                                // U2SDKService.isVeGameEngine is set.
                                if ("0".equals(res.h5)) {
                                    WaitConfirmationDialog.paytype = "zfb";
                                    Intent intent = new Intent(activity, U2AliPayActivity.class);
                                    intent.putExtra("data", res.data);
                                    intent.putExtra("money", topUpAmount);
                                    activity.startActivityForResult(intent, 200);
                                } else {
                                    if (!U2SDKService.isVeGameEngine) { //非native 引擎的情况下 才开启 wxh5PayActivity
                                        WaitConfirmationDialog.paytype = "h5";
                                        Intent intent = new Intent(activity, WXH5PayActivity.class);
                                        intent.putExtra("IN_APP", false);
                                        // Channel 44 gets its own refer address; selectedId is
                                        // read when the answer arrives, not when the order was
                                        // sent.
                                        if (44 == charge_channels.get(selectedId).channelId) {
                                            intent.putExtra("refer", "http://game-referer.example");
                                        } else {
                                            intent.putExtra("refer", "http://pay-referer.example/");
                                        }
                                        intent.putExtra("data", res.data);
                                        activity.startActivityForResult(intent, 200);
                                    }
                                }
                            }
                            // Shown for every non-null answer except code 11, including code 1
                            // after the payment screen has been opened.
                            new U2Toast().showLong(res.msg);
                        }

                    }
                });
            }
        });
    }


    /**
     * Reads the order and rates from the activity's intent, sets up the subsidy row and the
     * discount label, then draws the total for the channel at selectedId; it is called from
     * getChannel's callback, because the final dispatch needs charge_channels.
     */
    public void init() {
        Intent intent = activity.getIntent();
        roleId = intent.getStringExtra("roleid");
        serverId = intent.getStringExtra("serverid");
        // Missing extras fall back to defaults: amount 1, rate 1.0 (no discount) and isbill 0.
        topUpAmount = intent.getDoubleExtra("money", 1);
        productName = intent.getStringExtra("productname");
        productDescription = intent.getStringExtra("productdesc");
        topUpCallbackUrl = intent.getStringExtra("fcallbackurl");
        extendParameter = intent.getStringExtra("attach");
        discountCost = intent.getDoubleExtra("discount", 1.0);
        isbill = intent.getIntExtra("isbill", 0);
        discount = discountCost;
        tvProductName.setText(productName);
        if (1 == isbill) {
            discountbi = intent.getDoubleExtra("discountbi", 1);
            djq = intent.getIntExtra("djq", 1);
            // Rounds the subsidy rate to two decimals: 0.876 becomes floor(87.6 + 0.5) / 100 =
            // 0.88, and the label then reads "优惠12.0%", since floor(100 × 0.12 + 0.5) is 12 and a
            // double prints with ".0".
            discountbi = Math.floor(discountbi * 100 + 0.5);
            discountbi = discountbi / 100.0;
            bill_re.setVisibility(View.VISIBLE);
            tvDiscountBill.setText("优惠" + Math.floor(100.0 * (1 - discountbi) + 0.5) + "%");
        } else {
            bill_re.setVisibility(View.GONE);
        }

        // discount * 10 equals 10 only at a rate of exactly 1.0; otherwise the rate is shown in
        // tenths, so 0.85 gives floor(85 + 0.5) / 10 = "(8.5折)".
        if (10 == discount * 10 || isStartBill) {
            tvDiscount.setText("");
        } else {
            tvDiscount.setText("(" + Math.floor(100 * discount + 0.5) / 10.0
                    + "折)");
        }

        // Unlike the toggle handlers, any id not named here falls back to setDiscount.
        switch (charge_channels.get(selectedId).channelId) {
            case 1:
                setPTB();
                break;
            case 2:
                setDJQ();
                break;
            case 5:
                setPTB();
                break;
            case 4:
                setstartcoin();
                break;
            default:
                setDiscount();
                break;
        }

    }

    /**
     * 设置人民币的显示
     */
    public void setDiscount() {
        // Computes the yuan total for cash and online channels: the gross amount, less the coupon
        // and any welfare coins, times the rate, clamped at 0.
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");
        // new BigDecimal(double) keeps the double's exact binary value, so a rate like 0.88
        // carries a tiny error that the 3-place rounding below removes in cases such as 25 × 0.88.
        BigDecimal amount = new BigDecimal(topUpAmount);
        BigDecimal deduction;
        if (isStartFuli) {
            deduction = new BigDecimal(useFuliNumber + deductionAmount);
        } else {
            deduction = new BigDecimal(deductionAmount);
        }
        BigDecimal payable;
        // For the voucher channel no rate is applied, and the difference is rounded straight to 2
        // places.
        if (2 == charge_channels.get(selectedId).channelId) {
            payable = amount.subtract(deduction).setScale(2, BigDecimal.ROUND_HALF_UP);
        } else {
            BigDecimal bigDiscount = new BigDecimal(discount);
            // Other channels round to 3 places and then to 2: amount 30, coupon 5 and rate 0.88
            // give 22.000, then 22.00, shown as "22元".
            payable = amount.subtract(deduction).multiply(bigDiscount).setScale(3,
                    BigDecimal.ROUND_HALF_UP);
        }
        BigDecimal rounded = payable.setScale(2, BigDecimal.ROUND_HALF_UP);

        Logger.msg(amount.subtract(deduction).multiply(new BigDecimal(discount)) + "");
        // When the deductions exceed the amount, the negative difference is clamped to 0.
        payMoney = Math.max(0, rounded.doubleValue());
        // The shown value is floored to 2 places of the double's decimal form and stripped of
        // trailing zeros, so 6.80 is shown as "6.8元".
        BigDecimal bigMoney = BigDecimal.valueOf(payMoney).setScale(2, RoundingMode.FLOOR);
        String s = bigMoney.stripTrailingZeros().toPlainString();
        tvValues.setText(s + "元");
        // The rate label is hidden at a rate of 1.0 and for the voucher channel, which ignores the
        // rate here.
        if (10 == discount * 10 || 2 == charge_channels.get(selectedId).channelId) {
            tvDiscount.setText("");
        } else {
            tvDiscount.setText("("
                    + Math.floor(100 * this.discount + 0.5) / 10.0 + "折)");
        }
        // The coupon label is only rewritten when a coupon amount is set; the handlers that reset
        // deductionAmount set their own text.
        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }
    }

    /**
     * 提供（相对）精确的减法运算。
     *
     * @param v1 被减数
     * @param v2 减数
     * @return 两个参数的差
     */
    public static double sub(double v1, double v2) {
        // Parsing Double.toString gives the short decimal form, so sub(0.3, 0.1) returns 0.2
        // rather than 0.19999999999999998; the difference is rounded HALF_UP to 2 places.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).setScale(2,
                BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 设置金币支付的的显示
     */
    public void setPTB() {
        // Computes the coin total for ids 1 and 5: the yuan amount less deductions, times the rate
        // and 10 coins per yuan.
        int pay_type = charge_channels.get(selectedId).channelId;
        tvProductName.setText(productName);
        // The suffix is "金币" for id 1 and "金币(赠送)" for id 5; the original price is also shown in
        // coins.
        tvPrice.setText(topUpAmount * 10 + (1 == pay_type ? "金币" : "金币(赠送)"));

        BigDecimal money = new BigDecimal(topUpAmount);
        BigDecimal deduction;
        if (isStartFuli) {
            deduction = new BigDecimal(useFuliNumber + deductionAmount);
        } else {
            deduction = new BigDecimal(deductionAmount);
        }
        money = money.subtract(deduction);
        // The rate and the 10-coin factor form one multiplier: amount 6 at rate 0.88 gives 6 × 8.8
        // = 52.8 coins.
        BigDecimal bigDiscount = new BigDecimal(discount * 10);
        money = money.multiply(bigDiscount);
        // Two HALF_UP steps, to 2 places and then to 1, can round up twice: an exact 2.345 becomes
        // 2.35 and then 2.4, where one step would give 2.3.
        money = money.setScale(2, RoundingMode.HALF_UP);
        money = money.setScale(1, RoundingMode.HALF_UP);//四舍五入
        payMoney = Math.max(0, money.doubleValue());
        tvValues.setText(payMoney
                + (1 == pay_type ? "金币" : "金币(赠送)"));
        // The rate label is hidden at a rate of 1.0 or while the subsidy is on.
        if (10 == discount * 10 || isStartBill) {
            tvDiscount.setText("");
        } else {
            tvDiscount.setText("("
                    + Math.floor(100 * this.discount + 0.5) / 10.0 + "折)");
        }

        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }

    }

    /**
     * 设置代金券支付时的显示
     */
    public void setDJQ() {
        // Computes the voucher-channel total through sub(), so the result is rounded to 2 places
        // but not clamped at 0.
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");

        double deduction;
        if (isStartFuli) {
            deduction = useFuliNumber + deductionAmount;
        } else {
            deduction = deductionAmount;
        }

        // Only with the subsidy on is a rate applied, and the result is rounded up to a whole
        // yuan: 30 at rate 0.88 is 26.4, charged as 27.0.
        if (isStartBill) {
            payMoney = Math.ceil(sub(topUpAmount, deduction) * discount);
            tvDiscount.setText("(" + Math.floor(100 * this.discount + 0.5) / 10.0 + "折)");
        } else {
            // Without the subsidy, the base rate discountCost is not applied to this channel at
            // all.
            payMoney = sub(topUpAmount, deduction);
            tvDiscount.setText("");
        }
        tvValues.setText(payMoney + "元");

        if (0 < deductionAmount) {
            tvDeduction.setText(deductionAmount + "元抵扣券");
        }
    }

    /**
     * 设置开始币支付的的显示
     */
    public void setstartcoin() {
        // Computes the total for id 4 from the gross amount and the base rate alone; coupons,
        // welfare coins and the subsidy rate never enter it, and the coupon label reads "不支持".
        tvProductName.setText(productName);
        tvPrice.setText(topUpAmount + "元");

        // Rounds to 3 places and then to 2, as setDiscount does, and clamps at 0.
        payMoney = Math.max(0, new BigDecimal(topUpAmount).multiply(new BigDecimal(discountCost)).setScale(3, RoundingMode.HALF_UP).setScale(2, RoundingMode.HALF_UP).doubleValue());
        tvValues.setText(payMoney + "元");
        if (10 == discount * 10) {
            tvDiscount.setText("");
        } else {
            tvDiscount.setText("("
                    + Math.floor(100 * this.discountCost + 0.5) / 10.0 + "折)");
        }
        tvDeduction.setText("不支持");
    }

    /**
     * 获取支付列表
     */
    private void getChannel(final FragmentActivity activity) {
        // Fetches the channel list for U2SDKService.appId through U2Task; the result callback
        // stores it, runs init(), shows the welfare-coin balance and builds the list.
        new U2Task<List<ChannelMessage>>(new U2TaskCore<List<ChannelMessage>>() {

            @Override
            public List<ChannelMessage> doInBackground() {
                return U2HttpApi.getInstance(activity).getChannelMsg(
                        U2SDKService.appId);
            }

            @Override
            public void onPostExecute(List<ChannelMessage> result) {
                charge_channels = result;
                // charge_channels has to be set first, because init()'s last step reads the
                // selected channel.
                init();
                reduce_fuli.setText("余额:" + U2SDKService.flb);
                payAdapter = new ChannelAdapter();
                lvPay.setAdapter(payAdapter);
                // Sized only after the adapter is set, because the helper measures the rows
                // through getAdapter().
                setListViewHeightBasedOnChildren(lvPay);
            }

        }).execute();
    }

    @Override
    public void getDeduction(DeductionInfoResult.DataBean bean) {
        // Called with the coupon picked in DeductionDialog, or with null when none is chosen. A
        // null clears the coupon and redraws through the channel's routine; a coupon is stored and
        // its total computed inline per channel, which also sets cid.
        if (null == bean) {
            dataBean = null;
            cid = "0";
            deductionAmount = 0;
            tvDeduction.setText("请选择抵扣券");
            if (isStartFuli) {
                // With no coupon, the welfare-coin cap is the floor of the full amount: amount 30
                // and a balance of 50 give 30.
                if (U2SDKService.flb <= (topUpAmount - deductionAmount)) {
                    useFuliNumber = U2SDKService.flb;
                } else {
                    useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
                }
            }
            switch (charge_channels.get(selectedId).channelId) {
                case 1:
                    setPTB();
                    break;
                case 2:
                    setDJQ();
                    break;
                case 4:
                    setstartcoin();
                    break;
                case 5:
                    setPTB();
                    break;
                default:
                    setDiscount();
                    break;
            }
            return;
        }
        dataBean = bean;

        // The coin cap is recomputed against the new coupon: amount 30, coupon 8 and a balance of
        // 50 leave floor(22) = 22 coins.
        deductionAmount = bean.getCoupon_money();//得到抵扣券抵扣的金额
        if (isStartFuli) {
            if (U2SDKService.flb <= (topUpAmount - deductionAmount)) {
                useFuliNumber = U2SDKService.flb;
            } else {
                useFuliNumber = (int) Math.floor(topUpAmount - deductionAmount);
            }
        }
        // Ids 1 and 5 repeat setPTB's coin arithmetic, so the 10-coins-per-yuan factor and the
        // two-step rounding apply here too.
        if (1 == charge_channels.get(selectedId).channelId || 5 == charge_channels.get(selectedId).channelId) {//金币支付和挂字符
            int pay_type = charge_channels.get(selectedId).channelId;
            tvProductName.setText(productName);
            tvPrice.setText(topUpAmount * 10
                    + (1 == pay_type ? "金币" : "金币(赠送)"));

            BigDecimal money = new BigDecimal(topUpAmount);
            BigDecimal deduction;
            if (isStartFuli) {
                deduction = new BigDecimal(useFuliNumber + deductionAmount);
            } else {
                deduction = new BigDecimal(deductionAmount);
            }
            money = money.subtract(deduction);
            BigDecimal bigDiscount = new BigDecimal(discount * 10);
            money = money.multiply(bigDiscount);
            money = money.setScale(2, RoundingMode.HALF_UP);
            money = money.setScale(1, RoundingMode.HALF_UP);//四舍五入
            payMoney = Math.max(0, money.doubleValue());
            tvValues.setText(payMoney
                    + (1 == pay_type ? "金币" : "金币(赠送)"));
            tvDeduction.setText(bean.getCoupon_money() + "元抵扣券");
            if (10 == discount * 10 || isStartBill) {
                tvDiscount.setText("");
            } else {
                tvDiscount.setText("("
                        + Math.floor(100 * this.discount + 0.5) / 10.0 + "折)");
            }
            // Stores the coupon's id for the order; the id 4 branch below sets nothing, so there
            // cid keeps its previous value.
            cid = bean.getId() + "";

        } else if (2 == charge_channels.get(selectedId).channelId) {//代金券
            tvProductName.setText(productName);
            tvPrice.setText(topUpAmount + "元");

            // Matches setDJQ without the subsidy: a plain 2-place difference with no rate; the
            // coupon row that leads here is unclickable while the subsidy is on.
            if (isStartFuli) {
                payMoney = sub(topUpAmount, (deductionAmount + useFuliNumber));
            } else {
                payMoney = sub(topUpAmount, deductionAmount);
            }
            tvValues.setText(payMoney + "元");

            tvDeduction.setText(bean.getCoupon_money() + "元抵扣券");
            tvDiscount.setText("");
            cid = bean.getId() + "";
        } else if (4 == charge_channels.get(selectedId).channelId){//开始币
        } else {//人民币支付
            // Other channels repeat setDiscount's arithmetic, rounding to 3 places and then 2 and
            // clamping at 0, and use its floored display of the amount.
            BigDecimal amount = new BigDecimal(topUpAmount);
            BigDecimal deduction;
            if (isStartFuli) {
                deduction = new BigDecimal(useFuliNumber + deductionAmount);
            } else {
                deduction = new BigDecimal(deductionAmount);
            }
            BigDecimal payable = amount.subtract(deduction);
            BigDecimal bigDiscount = new BigDecimal(discount);
            payable = payable.multiply(bigDiscount).setScale(3, BigDecimal.ROUND_HALF_UP).setScale(2, RoundingMode.HALF_UP);
            payMoney = Math.max(0, payable.doubleValue());
            BigDecimal bigMoney = BigDecimal.valueOf(payMoney).setScale(2, RoundingMode.FLOOR);
            String s = bigMoney.stripTrailingZeros().toPlainString();
            tvValues.setText(s + "元");
            tvDeduction.setText(bean.getCoupon_money() + "元抵扣券");
            cid = bean.getId() + "";
        }

    }

    @Override
    public View getContentView() {
        return content_view;
    }

    /**
     * 事件
     */
    @Override
    public void onClick(View v) {
        // Uses ADJUST_NOTHING for the view with the tv_moblieCard id and ADJUST_RESIZE for any
        // other clicked view, including content_view.
        if (v.getId() == MResource.getIdByName(ctx, "id",
                "tv_moblieCard")) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

    }

    // listView adpter
    /**
     * 支付适配器
     */
    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list has zero rows until the channel list has loaded.
            return null != charge_channels ? charge_channels.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return charge_channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id the click handler receives.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once, and their child views are cached in a ViewHolder tag that
            // recycled rows reuse.
            if (null == convertView) {
                convertView = inflater.inflate(
                        MResource.getIdByName(ctx, "layout",
                                "ttw_charge_list"), null);
                holder = new ViewHolder();
                holder.tv_paymethod = (TextView) convertView
                        .findViewById(MResource.getIdByName(ctx, "id",
                                "tv_paymethod"));
                holder.iv_payicon = (ImageView) convertView
                        .findViewById(MResource.getIdByName(ctx, "id",
                                "iv_payicon"));
                holder.tv_balance = (TextView) convertView
                        .findViewById(MResource.getIdByName(ctx, "id",
                                "tv_balance"));
                holder.iv_select = (ImageView) convertView
                        .findViewById(MResource.getIdByName(ctx, "id",
                                "select"));
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            // The selected row gets u2_crossout2 and the others u2_crossout1; notifyDataSetChanged
            // in the click handler triggers this redraw.
            if (selectedId == position) {
                holder.iv_select.setImageResource(MResource.getIdByName(
                        ctx, "drawable", "u2_crossout2"));
            } else {
                holder.iv_select.setImageResource(MResource.getIdByName(
                        ctx, "drawable", "u2_crossout1"));
            }

            // The balance depends on the channel: voucher balance for 2, coin balance for 1 and
            // startCoin for 4 and 5; other channels show none and take the WeChat icon when
            // channelExt is "wx", Alipay's otherwise.
            switch (charge_channels.get(position).channelId) {

                case 2://代金券
                    holder.tv_paymethod
                            .setText(charge_channels.get(position).channelDes);
                    // Each balance is rounded to 2 places by roundTo2Places before it is shown.
                    holder.tv_balance.setText("(余额:" + roundTo2Places(U2SDKService.djq) + ")");
                    holder.iv_payicon.setImageResource(MResource.getIdByName(ctx, "drawable",
                            "u2_djqnormol_btn"));
                    break;
                case 1://金币支付
                    holder.tv_paymethod
                            .setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + roundTo2Places(U2SDKService.ttb) + ")");
                    holder.iv_payicon
                            .setImageResource(MResource.getIdByName(ctx,
                                    "drawable", "u2_pay_ptb_normal"));
                    break;
                case 4://开始币支付
                    holder.tv_paymethod
                            .setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + roundTo2Places(U2SDKService.startCoin) + ")");
                    holder.iv_payicon
                            .setImageResource(MResource.getIdByName(ctx,
                                    "drawable", "start_png"));
                    break;
                case 5://挂字符支付
                    holder.tv_paymethod
                            .setText(charge_channels.get(position).channelDes);
                    holder.tv_balance.setText("(余额:" + roundTo2Places(U2SDKService.startCoin) + ")");
                    holder.iv_payicon
                            .setImageResource(MResource.getIdByName(ctx,
                                    "drawable", "start_png"));
                    break;
                default:
                    //微信支付
                    if ("wx".equals(charge_channels.get(position).channelExt)) {
                        holder.tv_paymethod
                                .setText(charge_channels.get(position).channelDes);
                        holder.iv_payicon
                                .setImageResource(MResource.getIdByName(ctx,
                                        "drawable", "u2_wechat_icon_normal"));
                    } else {//支付宝支付
                        holder.tv_paymethod
                                .setText(charge_channels.get(position).channelDes);
                        holder.iv_payicon
                                .setImageResource(MResource.getIdByName(ctx,
                                        "drawable", "u2_pay_alipaynormal_btn"));
                    }
                    holder.tv_balance.setText("");
                    break;
            }
            return convertView;
        }
    }

    /**
     * 重新设置ListView的高度
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // Sums the measured height of each row plus the dividers between them and sets that as the
        // list's height: 3 rows of 120 px with 2 px dividers give 360 + 2 × 2 = 364.
        ChannelAdapter listAdapter = null;
        try {
            // Any failure, including an adapter of another type failing this cast, is caught
            // before setLayoutParams and leaves the height unchanged.
            listAdapter = (ChannelAdapter) listView.getAdapter();
            if (listAdapter == null) {
                // pre-condition
                return;
            }
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // UNSPECIFIED specs let each row report its natural height.
                listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
            // The height is applied only when the SDK's landscape flag is off; in landscape the
            // list keeps its layout height.
            if (!U2SDKService.appIsLandscape) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
                listView.setLayoutParams(params);
            }
        } catch (Exception e) {
        }

    }

    //四舍五入2位小数
    public static Double roundTo2Places(double v) {
        // new BigDecimal(double) uses the exact binary value, so 1.005, which is stored just below
        // that, rounds to 1.0 rather than 1.01.
        BigDecimal bigDecimal = new BigDecimal(v).setScale(2, RoundingMode.HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * Holds one row's child views, so getView looks them up only when the row is first inflated.
     */
    static class ViewHolder {
        TextView tv_paymethod;
        ImageView iv_payicon;
        TextView tv_balance;
        ImageView iv_select;
    }

}
