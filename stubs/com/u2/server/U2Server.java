package com.u2.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the U2 server, a game's server that can't be had here: a small JSON-over-HTTP
 * server on loopback for the example and the tests. Its data is given by whoever starts it:
 * {"games": [{gameId, appId, payConfig}], "channels": [{channelId, channelDes, channelExt}],
 * "coupons": [{id, coupon_money, min}], "account": {uid, ggId, flb, ttb, djq, startCoin}}.
 * Sign-in answers that one account to any known app. Orders with nothing left to pay settle
 * (code 11); online orders answer code 1 (Alipay for channelExt "zfb", else an H5 page); balance
 * orders (channels 1, 2, 4, 5) are refused as unpaid. Only markPaid, a test's own call, pays an
 * order.
 */
public class U2Server {

    private final JSONObject data;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    public final List<JSONObject> roles = new CopyOnWriteArrayList<>();
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private HttpServer server;

    public U2Server(JSONObject data) {
        this.data = data;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            JSONObject answer;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                answer = handle(exchange.getRequestURI().getPath(), new JSONObject(body.toString("UTF-8")));
            } catch (Exception e) {
                answer = answer(0, String.valueOf(e));
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void markPaid(String outTradeNo) throws JSONException {
        orders.get(outTradeNo).put("paid", true);
    }

    private JSONObject handle(String path, JSONObject req) throws JSONException {
        if ("/init".equals(path) || "/login".equals(path)) {
            JSONArray games = data.getJSONArray("games");
            for (int i = 0; i < games.length(); i++) {
                JSONObject game = games.getJSONObject(i);
                boolean known = game.getInt("appId") == req.getInt("appId");
                if ("/login".equals(path) && known) {
                    String token = UUID.randomUUID().toString();
                    sessions.add(token);
                    return answer(1, "登录成功").put("data", new JSONObject(data.getJSONObject("account").toString()).put("token", token));
                }
                if (known && game.getInt("gameId") == req.getInt("gameId")) {
                    return answer(1, "初始化成功").put("data", game.getJSONObject("payConfig"));
                }
            }
            return answer(0, "游戏或应用不存在");
        }
        if ("/channels".equals(path)) {
            return answer(1, "").put("data", data.getJSONArray("channels"));
        }
        if (!sessions.contains(req.getString("token"))) {
            return answer(0, "未登录");
        }
        switch (path) {
            case "/role":
                roles.add(req);
                return answer(1, "角色已上报");
            case "/coupons":
                JSONArray coupons = new JSONArray();
                JSONArray all = data.getJSONArray("coupons");
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).optDouble("min", 0) <= req.getDouble("money")) {
                        coupons.put(all.getJSONObject(i));
                    }
                }
                return answer(1, "").put("data", coupons);
            case "/pay":
                String no = req.getString("outTradeNo");
                orders.put(no, req.put("paid", req.getDouble("paymoney") <= 0));
                if (req.getBoolean("paid")) {
                    return answer(11, "支付成功");
                }
                int payType = req.getInt("payType");
                if (1 == payType || 2 == payType || 4 == payType || 5 == payType) {
                    return answer(0, "订单未支付");
                }
                if ("zfb".equals(req.optString("itemId"))) {
                    return answer(1, "请完成支付").put("h5", "0").put("data", "out_trade_no=" + no + "&total_amount=" + req.get("paymoney"));
                }
                return answer(1, "请完成支付").put("h5", "1").put("data", "http://127.0.0.1:" + server.getAddress().getPort() + "/h5?order=" + no);
            case "/order":
                JSONObject order = orders.get(req.getString("outTradeNo"));
                return null != order && order.getBoolean("paid") ? answer(1, "已支付") : answer(0, "未支付");
            default:
                return answer(0, "未知接口");
        }
    }

    private static JSONObject answer(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
