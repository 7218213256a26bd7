/*
 * Keeps in-memory payment state shared across the process: a list of timestamped log entries and a
 * map of pending orders keyed by Zeus order id. Nothing here is persisted.
 */
package com.zeus.core.impl.paycache;

import com.zeus.core.impl.utils.DateUtils;
import com.zeus.pay.api.entity.PayOrderInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PayOrderCache {

    /**
     * Set by every addPendingOrder call, even one given a null order, and never reset here.
     */
    public static boolean orderAdded = false;//启动后是否添加过订单

    private static List logs = new ArrayList();

    private static Map pendingOrders = new HashMap();

    public static void clearLogs() {
        if (logs != null) {
            logs.clear();
        }
    }

    public static void clearPendingOrders() {
        if (pendingOrders != null) {
            pendingOrders.clear();
        }
    }

    public static void appendLog(String log) {
        if (logs != null && log != null) {
            // Each entry is the formatted current time, a colon and a newline, then the text; a
            // null text is skipped.
            logs.add(DateUtils.getDateStringOfYearMonthDayHourMinuteMillis(System.currentTimeMillis()) + ":\n" + log);
        }
    }

    public static void addPendingOrder(PayOrderInfo order) {
        orderAdded = true;
        if (pendingOrders != null && order != null) {
            // A second order with the same Zeus order id leaves the first one in the map.
            if (!pendingOrders.containsKey(order.getZeusOrderId())) {
                pendingOrders.put(order.getZeusOrderId(), order);
            }
        }
    }

    public static void removePendingOrder(PayOrderInfo order) {
        if (pendingOrders != null && order != null) {
            pendingOrders.remove(order.getZeusOrderId());
        }
    }

    /**
     * Returns the shared list itself, so changes made through it alter the cache.
     */
    public static List getLogs() {
        return logs;
    }

    /**
     * Returns the shared map itself, not a copy.
     */
    public static Map getPendingOrders() {
        return pendingOrders;
    }
}
