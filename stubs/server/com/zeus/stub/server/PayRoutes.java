package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server routes: Pay. Orders placed with payment_order2 are kept in memory with their state;
 * check_pay_result2 answers an order as paid (signed with the server key) only after a test has
 * marked it paid with {@link #markPaid}, the way the channel's payment notice would. Product lists
 * and official-site orders exist once a test adds them.
 */
public class PayRoutes {

    /** One order as the server holds it. */
    public static class Order {
        public String zeusOrderId;
        public long userId;
        public String productId;
        public int money;
        public long orderTime;
        public boolean paid;
    }

    /** Orders by Zeus order id, in the order they were placed. */
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    public static final List<String> orderIds = new CopyOnWriteArrayList<>();
    /** Pay results the SDK uploaded (upload_pay_order_info), as sent. */
    public static final List<JSONObject> uploads = new CopyOnWriteArrayList<>();
    /** Product lists by sdk name. */
    static final Map<String, JSONArray> products = new ConcurrentHashMap<>();
    /** Official-site orders waiting for their user: userId -> orders. */
    static final Map<String, JSONArray> officialOrders = new ConcurrentHashMap<>();

    public static void addProduct(String sdkName, String productId, String extraProductId, float price) {
        JSONObject product = new JSONObject();
        product.put("productId", productId);
        product.put("extraProductId", extraProductId);
        product.put("price", price);
        products.computeIfAbsent(sdkName, k -> new JSONArray()).add(product);
    }

    public static void addOfficialPayOrder(long userId, JSONObject order) {
        officialOrders.computeIfAbsent(String.valueOf(userId), k -> new JSONArray()).add(order);
    }

    /** The official-site orders the server still holds for the user. */
    public static JSONArray officialOrders(long userId) {
        return officialOrders.getOrDefault(String.valueOf(userId), new JSONArray());
    }

    /** The payment notice for an order: from now on it is answered as paid. */
    public static void markPaid(String zeusOrderId) {
        orders.get(zeusOrderId).paid = true;
    }

    /** The last order placed, or null. */
    public static Order lastOrder() {
        return orderIds.isEmpty() ? null : orders.get(orderIds.get(orderIds.size() - 1));
    }

    static void register() {
        StubServer.on("payment_order2", PayRoutes::placeOrder);
        StubServer.on("check_pay_result2", PayRoutes::checkPayResult);
        StubServer.on("upload_pay_order_info", ex -> {
            JSONObject upload = JSON.parseObject(ex.body);
            if (upload == null || upload.getString("orderId") == null) {
                return answer(0, "参数错误", null);
            }
            uploads.add(upload);
            return answer(1, "ok", null);
        });
        StubServer.on("zeus_load_product_id_info", ex -> {
            JSONArray list = ex.param("sdkName") == null ? null : products.get(ex.param("sdkName"));
            return list == null ? answer(0, "no product", null) : answer(1, "ok", list.toJSONString());
        });
        StubServer.on("zeus_load_officialpay_order_info", ex -> {
            JSONArray list = officialOrders.getOrDefault(ex.param("userId"), new JSONArray());
            return answer(1, "ok", list.toJSONString());
        });
        StubServer.on("zeus_officialpay_order_report_success", ex -> {
            List<String> reported = JSON.parseArray(ex.body, String.class);
            for (JSONArray list : officialOrders.values()) {
                list.removeIf(o -> reported.contains(((JSONObject) o).getString("zeusOrderId")));
            }
            return answer(1, "ok", "");
        });
    }

    private static String placeOrder(StubServer.Exchange ex) throws Exception {
        long userId = UserRoutes.userIdOf(ex.headers.get("token"));
        if (userId <= 0) {
            return answer(0, "token invalid", null);
        }
        JSONObject request = JSON.parseObject(ex.body);
        Map<String, String> params = new LinkedHashMap<>();
        for (String key : request.keySet()) {
            params.put(key, request.getString(key));
        }
        String sign = params.remove("sign");
        // The SDK signs the md5 of the sorted parameters, lower case.
        if (sign == null || !sign.equals(md5(StubServer.queryString(params)))) {
            return answer(0, "sign error", null);
        }
        String zeusOrderId = params.get("orderID");
        int money;
        try {
            money = Integer.parseInt(params.get("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (zeusOrderId == null || zeusOrderId.isEmpty() || orders.containsKey(zeusOrderId) || money <= 0) {
            return answer(0, "订单参数错误", null);
        }
        Order order = new Order();
        order.zeusOrderId = zeusOrderId;
        order.userId = userId;
        order.productId = params.get("productID");
        order.money = money;
        order.orderTime = System.currentTimeMillis();
        orders.put(zeusOrderId, order);
        orderIds.add(zeusOrderId);
        JSONObject data = new JSONObject();
        data.put("orderId", zeusOrderId);
        return answer(1, "ok", data.toJSONString());
    }

    private static String checkPayResult(StubServer.Exchange ex) throws Exception {
        Order order = ex.param("orderId") == null ? null : orders.get(ex.param("orderId"));
        if (order == null) {
            return answer(0, "订单不存在", null);
        }
        if (!order.paid) {
            return answer(0, "订单未支付", null);
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("orderId", order.zeusOrderId);
        data.put("orderTime", String.valueOf(order.orderTime));
        data.put("payAmount", String.valueOf(order.money));
        data.put("productId", order.productId);
        data.put("timestamp", String.valueOf(System.currentTimeMillis()));
        JSONObject signed = new JSONObject(new LinkedHashMap<>(data));
        signed.put("sign", StubServer.sign(StubServer.queryString(data)));
        JSONObject answer = new JSONObject();
        answer.put("code", 1);
        answer.put("msg", "ok");
        answer.put("data", signed);
        return answer.toJSONString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String answer(int code, String msg, String data) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toJSONString();
    }
}
