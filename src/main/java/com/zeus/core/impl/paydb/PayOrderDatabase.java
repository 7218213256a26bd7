/*
 * Wraps one shared SQLite connection over the tables defined by DatabaseHelper and offers insert,
 * update, delete and query calls for pay order records and for orders whose check failed. init
 * must run with a non-null Context first. Until then, and after close, getDatabase returns null,
 * so writes do nothing, inserts report false and queries return null. Rows map to PayOrderCache
 * and OrderQueryRecord objects: writes use their toContentValues, updates and deletes match on
 * their id, and the read helpers copy each column back through setters. Query errors are printed
 * and not thrown.
 */
package com.zeus.core.impl.paydb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zeus.core.impl.paycache2.OrderQueryRecord;
import com.zeus.core.impl.paycache2.PayOrderCache;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PayOrderDatabase {

    private static final String logTag = "com.zeus.core.impl.paydb.PayOrderDatabase";

    /**
     * Created lazily by getInstance inside a class lock that is checked twice, so concurrent first
     * calls get the same object.
     */
    private static PayOrderDatabase instance;

    /**
     * Non-null only between init and close; getDatabase decides whether any work happens based on
     * it.
     */
    private DatabaseHelper helper;

    /**
     * Cached writable handle, reopened by getDatabase if it has been closed.
     */
    private SQLiteDatabase database;

    public static PayOrderDatabase getInstance() {
        if (instance == null) {
            synchronized (PayOrderDatabase.class) {
                if (instance == null) {
                    instance = new PayOrderDatabase();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        LogUtils.d(logTag, "[pay database init] " + context);
        // A null context is ignored, and so is a second init while a helper already exists; the
        // database is opened here straight away rather than on first use.
        if (context != null && helper == null) {
            helper = new DatabaseHelper(context);
            database = helper.getWritableDatabase();
        }
    }

    public boolean insertPayOrder(PayOrderCache order) {
        if (order != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // SQLiteDatabase.insert returns -1 when the row could not be written, and that
                // becomes false here; otherwise the new row id is discarded.
                long id = database.insert("pay_order_info", null, order.toContentValues());
                if (id != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updatePayOrder(PayOrderCache order) {
        if (order != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // Matches the row by the record's _id; if no row has that id, nothing changes and
                // no error is raised.
                database.update("pay_order_info",
                        order.toContentValues(), "_id = ? ",
                        new String[]{String.valueOf(order.getId())});
            }
        }
    }

    public void deletePayOrder(PayOrderCache order) {
        if (order != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // Deletes by _id only, so other rows with the same Zeus order id stay.
                database.delete("pay_order_info",
                        "_id = ? ",
                        new String[]{String.valueOf(order.getId())});
            }
        }
    }

    public PayOrderCache queryPayOrderByZeusOrderId(String zeusOrderId) {
        SQLiteDatabase database = getDatabase();
        PayOrderCache payOrder = null;
        // A null or empty id skips the query and returns null.
        if (database != null && !TextUtils.isEmpty(zeusOrderId)) {
            Cursor cursor = null;
            try {
                // Sorts newest first by timestamp and takes one row: of two rows with this id
                // stamped 100 and 200, the one stamped 200 is returned.
                String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT %s",
                        "pay_order_info",
                        "zeus_Order_Id",
                        "timestamp",
                        1);
                cursor = database.rawQuery(sql, new String[]{zeusOrderId});
                // Reads at most the first row; with no match, payOrder stays null.
                while (cursor.moveToNext()) {
                    payOrder = readPayOrder(cursor);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return payOrder;
    }

    /**
     * Returns the newest record in the given purchase state, or null if none matches, the query
     * fails or there is no database.
     */
    public PayOrderCache queryLatestPayOrderByState(int purchaseState) {
        SQLiteDatabase database = getDatabase();
        PayOrderCache payOrder = null;
        if (database != null) {
            Cursor cursor = null;
            try {
                String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT %s",
                        "pay_order_info",
                        "purchase_state",
                        "timestamp",
                        1);
                cursor = database.rawQuery(sql, new String[]{String.valueOf(purchaseState)});
                while (cursor.moveToNext()) {
                    payOrder = readPayOrder(cursor);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return payOrder;
    }

    public List queryCheckFailedOrders() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            List orders = null;
            Cursor cursor = null;
            try {
                // Caps the result at 100 rows with no ordering, so with 150 stored rows only 100
                // come back.
                String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s LIMIT %s",
                        "iap_check_failed_pay_order_info",
                        100);
                cursor = database.rawQuery(sql, new String[]{});
                // Created only after the query succeeds, so an empty table gives an empty list,
                // while a failure or a missing database gives null.
                orders = new ArrayList();
                while (cursor.moveToNext()) {
                    OrderQueryRecord order = readCheckFailedOrder(cursor);
                    orders.add(order);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return orders;
        }
        return null;
    }

    public boolean insertCheckFailedOrder(OrderQueryRecord order) {
        if (order != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                // As with pay orders, a failed insert shows up as -1 and becomes false.
                long id = database.insert("iap_check_failed_pay_order_info", null, order.toContentValues());
                if (id != -1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void updateCheckFailedOrder(OrderQueryRecord order) {
        if (order != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.update("iap_check_failed_pay_order_info",
                        order.toContentValues(), "_id = ? ",
                        new String[]{String.valueOf(order.getId())});
            }
        }
    }

    public void deleteCheckFailedOrder(OrderQueryRecord order) {
        if (order != null) {
            SQLiteDatabase database = getDatabase();
            if (database != null) {
                database.delete("iap_check_failed_pay_order_info",
                        "_id = ? ",
                        new String[]{String.valueOf(order.getId())});
            }
        }
    }

    public void clearCheckFailedOrders() {
        SQLiteDatabase database = getDatabase();
        if (database != null) {
            // Passing a null where clause deletes every row in the table.
            database.delete("iap_check_failed_pay_order_info",
                    null, null);
        }
    }

    public OrderQueryRecord queryCheckFailedOrderByOrderId(String orderId) {
        SQLiteDatabase database = getDatabase();
        OrderQueryRecord order = null;
        if (database != null && !TextUtils.isEmpty(orderId)) {
            Cursor cursor = null;
            try {
                // Although the limit is 100, the loop below reads only the first matching row.
                String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? LIMIT %s",
                        "iap_check_failed_pay_order_info",
                        "order_id",
                        100);
                cursor = database.rawQuery(sql, new String[]{orderId});
                while (cursor.moveToNext()) {
                    order = readCheckFailedOrder(cursor);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return order;
    }

    /**
     * Column positions are looked up by name, so the mapping does not depend on the column order
     * of the table.
     */
    private PayOrderCache readPayOrder(Cursor cursor) {
        PayOrderCache payOrder = new PayOrderCache();
        payOrder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        payOrder.setPayScene(cursor.getString(cursor.getColumnIndex("pay_scene")));
        payOrder.setProductCategory(cursor.getString(cursor.getColumnIndex("product_category")));
        payOrder.setGameOrderId(cursor.getString(cursor.getColumnIndex("game_order_id")));
        payOrder.setZeusOrderId(cursor.getString(cursor.getColumnIndex("zeus_Order_Id")));
        payOrder.setChannelOrderId(cursor.getString(cursor.getColumnIndex("channel_Order_Id")));
        payOrder.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
        payOrder.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
        payOrder.setProductDesc(cursor.getString(cursor.getColumnIndex("product_desc")));
        payOrder.setDeveloperPayload(cursor.getString(cursor.getColumnIndex("developer_payload")));
        payOrder.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
        payOrder.setPurchaseState(cursor.getInt(cursor.getColumnIndex("purchase_state")));
        payOrder.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        return payOrder;
    }

    private OrderQueryRecord readCheckFailedOrder(Cursor cursor) {
        OrderQueryRecord record = new OrderQueryRecord();
        record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        record.setOrderId(cursor.getString(cursor.getColumnIndex("order_id")));
        record.setProductId(cursor.getString(cursor.getColumnIndex("product_id")));
        record.setProductName(cursor.getString(cursor.getColumnIndex("product_name")));
        record.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
        record.setQueryCount(cursor.getInt(cursor.getColumnIndex("query_count")));
        return record;
    }

    /**
     * Reopens the writable database when it has been closed elsewhere; returns null only when
     * there is no helper, that is before init or after close.
     */
    private SQLiteDatabase getDatabase() {
        if (helper != null) {
            if (database == null || !database.isOpen()) {
                database = helper.getWritableDatabase();
            }
            return database;
        }
        return null;
    }

    /**
     * Closes the connection before the helper and clears both, so init must run again before
     * further use; a second call does nothing.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
