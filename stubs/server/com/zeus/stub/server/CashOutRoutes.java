package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server routes: CashOut. Each user (by the token's account) has a balance in fen that a test
 * sets and the cash-out orders it made. A cash-out past the balance or past the daily amount limit, or
 * with an order id used before, is refused; history and order query answer from the held orders.
 */
public class CashOutRoutes {

    /** Balance in fen by user id. */
    static final Map<Long, Integer> balances = new ConcurrentHashMap<>();
    /** Orders by user id, oldest first: cpBizNo, amount (fen), date (yyyy-MM-dd HH:mm:ss), payeeAccount. */
    static final Map<Long, List<JSONObject>> orders = new ConcurrentHashMap<>();
    /** The most a user may cash out in one day, in fen. */
    public static volatile int dailyLimit = 2000;

    public static void setBalance(long userId, int fen) {
        balances.put(userId, fen);
    }

    public static int balance(long userId) {
        return balances.getOrDefault(userId, 0);
    }

    static void register() {
        StubServer.on("zeus_cash_out", CashOutRoutes::cashOut);
        StubServer.on("zeus_cash_out_history", ex -> {
            long userId = UserRoutes.userIdOf(ex.headers.get("token"));
            if (userId <= 0) {
                return answer(0, "token invalid", null);
            }
            JSONArray history = new JSONArray();
            history.addAll(orders.getOrDefault(userId, List.of()));
            return answer(1, "ok", history.toJSONString());
        });
        StubServer.on("zeus_cash_out_order_query", ex -> {
            long userId = UserRoutes.userIdOf(ex.headers.get("token"));
            for (JSONObject order : orders.getOrDefault(userId, List.of())) {
                if (order.getString("cpBizNo").equals(ex.param("cpBizNo"))) {
                    return answer(1, "ok", order.toJSONString());
                }
            }
            return answer(0, "订单不存在", null);
        });
    }

    private static synchronized String cashOut(StubServer.Exchange ex) {
        long userId = UserRoutes.userIdOf(ex.headers.get("token"));
        if (userId <= 0) {
            return answer(0, "token invalid", null);
        }
        JSONObject request = JSON.parseObject(ex.body);
        String cpBizNo = request.getString("cpBizNo");
        int amount = request.getIntValue("amount");
        if (cpBizNo == null || cpBizNo.isEmpty() || amount <= 0 || isEmpty(request.getString("payeeAccount"))
                || isEmpty(request.getString("payeeName")) || isEmpty(request.getString("sign"))) {
            return answer(0, "提现参数错误", null);
        }
        List<JSONObject> userOrders = orders.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int todayAmount = 0;
        for (JSONObject order : userOrders) {
            if (order.getString("cpBizNo").equals(cpBizNo)) {
                return answer(0, "订单号重复", null);
            }
            if (order.getString("date").startsWith(today)) {
                todayAmount += order.getIntValue("amount");
            }
        }
        if (amount > balance(userId)) {
            return answer(0, "可提现余额不足", null);
        }
        if (todayAmount + amount > dailyLimit) {
            return answer(0, "超出今日提现额度", null);
        }
        balances.put(userId, balance(userId) - amount);
        JSONObject order = new JSONObject();
        order.put("cpBizNo", cpBizNo);
        order.put("amount", amount);
        order.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.put("payeeAccount", request.getString("payeeAccount"));
        userOrders.add(order);
        return answer(1, "ok", order.toJSONString());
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

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
