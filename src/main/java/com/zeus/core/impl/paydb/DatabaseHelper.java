/*
 * Defines the SQLite schema for the pay order cache: a file named zeus_pay_order_cache.db at
 * version 2, holding a pay order table and a table of orders whose check failed. A new install
 * creates both tables. An upgrade only creates the second, so a version 1 database gains it and
 * keeps its existing pay order rows. PayOrderDatabase creates this helper and asks it for the
 * writable database.
 */
package com.zeus.core.impl.paydb;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Defaults to the cache file at version 2; raising this number makes the framework call
     * onUpgrade on databases that already exist.
     */
    public DatabaseHelper(Context context) {
        this(context, "zeus_pay_order_cache.db", null, 2);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        this(context, name, factory, version, null);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Turns on write-ahead logging each time the database opens, which lets reads go on while
        // a write is in progress.
        setWriteAheadLoggingEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createPayOrderTable(db);
        createCheckFailedTable(db);
    }

    /**
     * Ignores both version numbers; because the statement uses IF NOT EXISTS, running it when the
     * table is already there changes nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //数据库升级
        createCheckFailedTable(db);
    }

    private void createPayOrderTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        // Mixed-case names such as zeus_Order_Id are spelled the same way in PayOrderDatabase's
        // queries and cursor reads.
        sql.append("pay_order_info")
                .append("( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("pay_scene").append(" VARCHAR, ")
                .append("product_category").append(" VARCHAR, ")
                .append("game_order_id").append(" VARCHAR, ")
                .append("zeus_Order_Id").append(" VARCHAR, ")
                .append("channel_Order_Id").append(" VARCHAR, ")
                .append("product_id").append(" VARCHAR, ")
                .append("product_name").append(" VARCHAR, ")
                .append("product_desc").append(" VARCHAR, ")
                .append("developer_payload").append(" VARCHAR, ")
                .append("price").append(" INTEGER, ")
                .append("purchase_state").append(" INTEGER, ")
                .append("timestamp").append(" INTEGER ")
                .append(")");
        db.execSQL(sql.toString());
    }

    private void createCheckFailedTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        // Each row carries a query_count alongside the order and product fields; OrderQueryRecord
        // reads and writes it.
        sql.append("iap_check_failed_pay_order_info")
                .append("( ")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("order_id").append(" VARCHAR, ")
                .append("product_id").append(" VARCHAR, ")
                .append("product_name").append(" VARCHAR, ")
                .append("price").append(" INTEGER, ")
                .append("query_count").append(" INTEGER ")
                .append(")");
        db.execSQL(sql.toString());
    }
}
