/*
 * Talks to the U2 server by posting a JSON body to the base URL plus a path and reading a JSON
 * answer. Every call goes through post, which adds the session token, and most calls wrap the
 * answer in a ResultCode through toResult. A null answer stands for any failure, whether network
 * or parsing. The singleton keeps state across calls: login stores the token sent with every later
 * request, and SumPay stores the order number that getOrderState asks about, so the poll always
 * follows the order sent last.
 */
package com.u2.sdk.net;

import android.content.Context;

import com.u2.sdk.domain.ChannelMessage;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the U2 server: JSON over HTTP POST, the address from the u2_server_url string. It keeps
 * the session token after login and the number of the last order sent. Each call answers null
 * when the server cannot be reached.
 */
public class U2HttpApi {

    private static U2HttpApi sInstance;
    private final String baseUrl;
    private String token = "";
    private String lastOrderNum = "";

    private U2HttpApi(Context ctx) {
        baseUrl = ctx.getString(MResource.getIdByName(ctx, "string", "u2_server_url"));
    }

    /**
     * Synchronized lazy creation. The application context is kept so that no activity is held, and
     * the base URL is read only once, on the first call.
     */
    public static synchronized U2HttpApi getInstance(Context ctx) {
        if (null == sInstance) {
            sInstance = new U2HttpApi(ctx.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Code 1 carries the game's pay config in data.
     */
    public ResultCode init(int gameId, int appId) {
        return toResult(post("/init", "gameId", gameId, "appId", appId));
    }

    /**
     * Code 1 carries the account in data: uid, token, ggId and the balances.
     */
    public ResultCode login(int appId) {
        JSONObject json = post("/login", "appId", appId);
        // The token is replaced only on a code 1 answer; a failed login keeps the previous one.
        if (null != json && 1 == json.optInt("code")) {
            token = json.optJSONObject("data").optString("token");
        }
        return toResult(json);
    }

    public ResultCode updateRoleInfo(String roleId, String roleName, String roleLevel, String serverId, String serverName, String rolePower, JSONObject extra) {
        return toResult(post("/role", "roleId", roleId, "roleName", roleName, "roleLevel", roleLevel,
                "serverId", serverId, "serverName", serverName, "rolePower", rolePower, "extra", extra));
    }

    public List<ChannelMessage> getChannelMsg(int appId) {
        JSONObject json = post("/channels", "appId", appId);
        if (null == json) {
            return null;
        }
        List<ChannelMessage> channels = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        // A missing data array gives an empty list, while an unreachable server gives null.
        for (int i = 0; null != data && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            ChannelMessage channel = new ChannelMessage();
            channel.channelId = item.optInt("channelId");
            channel.channelDes = item.optString("channelDes");
            channel.channelExt = item.optString("channelExt");
            channels.add(channel);
        }
        return channels;
    }

    /**
     * The player's coupons usable for this amount.
     */
    public DeductionInfoResult getDeduction(double money) {
        JSONObject json = post("/coupons", "money", money);
        if (null == json) {
            return null;
        }
        DeductionInfoResult result = new DeductionInfoResult();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; null != data && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            result.data.add(new DeductionInfoResult.DataBean(item.optInt("id"), item.optDouble("coupon_money")));
        }
        return result;
    }

    /**
     * Sends an order. Code 11: settled, nothing left to pay; code 1: to be paid through Alipay (h5
     * "0", the order string in data) or the H5 page in data; any other code is refused with msg.
     */
    public ResultCode SumPay(int payType, String sb, int flb, String itemId, double paymoney, String cid,
                             String roleId, String serverId, double discount, double topUpAmount,
                             String outTradeNo, String productName, String productDescription,
                             String topUpCallbackUrl, String extendParameter) {
        // Stored before the send, so getOrderState asks about this number even when the send
        // fails.
        lastOrderNum = outTradeNo;
        // Some parameter names differ from the keys sent: topUpAmount goes out as money,
        // productDescription as productDesc, topUpCallbackUrl as callbackUrl and extendParameter
        // as attach.
        return toResult(post("/pay", "payType", payType, "sb", sb, "flb", flb, "itemId", itemId,
                "paymoney", paymoney, "cid", cid, "roleId", roleId, "serverId", serverId,
                "discount", discount, "money", topUpAmount, "outTradeNo", outTradeNo,
                "productName", productName, "productDesc", productDescription,
                "callbackUrl", topUpCallbackUrl, "attach", extendParameter));
    }

    /**
     * The state of the last order sent: code 1 once it is paid.
     */
    public ResultCode getOrderState() {
        return toResult(post("/order", "outTradeNo", lastOrderNum));
    }

    private ResultCode toResult(JSONObject json) {
        if (null == json) {
            return null;
        }
        ResultCode result = new ResultCode();
        result.code = json.optInt("code");
        result.msg = json.optString("msg");
        // optString turns an object payload into its JSON text, which parse in U2SDKDelegate reads
        // back; with no data key the field is null.
        result.data = json.optString("data", null);
        result.h5 = json.optString("h5", null);
        return result;
    }

    private JSONObject post(String path, Object... keyValues) {
        try {
            JSONObject body = new JSONObject();
            // The token goes in first, so a pair named token would overwrite it; a null value
            // removes its key, so null arguments are left out of the body.
            body.put("token", token);
            // Arguments come as key, value pairs. An odd count makes the last key read past the
            // end of the array, which lands in the catch and gives null.
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
            // Example: init(101, 2001) posts {"token": …, "gameId": 101, "appId": 2001} to the
            // base URL plus /init.
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // The connect waits up to 5 s and the read up to 10 s; a timeout ends in the catch
            // like any other failure.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // getInputStream throws for HTTP error statuses, so an error answer never reaches the
            // JSON parse and the call gives null.
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
            }
            Logger.msg(path + " " + body + " -> " + answer);
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            Logger.msg(path + " failed: " + e);
            return null;
        }
    }
}
