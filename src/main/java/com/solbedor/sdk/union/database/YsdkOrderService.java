/*
 * Keeps a local list of payment orders whose reporting failed, in the order_db table managed by
 * OrderDbHelper, so they can be resent later. save adds a row with status 0 and the current time,
 * delete and clear remove rows, and get returns pending rows from the last seven days. Each method
 * opens the database, does its work and closes it before returning.
 */
package com.solbedor.sdk.union.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报失败的 ysdk的支付订单保存落地
 */
public class YsdkOrderService {
    private OrderDbHelper helper;

    public YsdkOrderService(Context context) {
        helper = new OrderDbHelper(context);
    }

    /**
     * 保存一条订单
     *
     * @param orderSn
     * @param amt
     * @param money
     */
    public void save(String orderSn, String amt, String money) {
        ContentValues values = new ContentValues();
        values.put("order_sn", orderSn);
        values.put("amt", amt);
        values.put("money", money);
        // New orders always start with status 0, the status that get looks for.
        values.put("status", 0);
        values.put("timestamp", System.currentTimeMillis());

        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("order_db", null, values);
        db.close();
    }

    /**
     * 删除某一条
     */
    public void delete(String orderSn) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // This removes every row with that order_sn.
        db.delete("order_db", "order_sn=?", new String[]{orderSn});
        db.close();
    }

    /**
     * 清空所有订单记录
     */
    public void clear() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DELETE FROM order_db");
        db.close();
    }

    /**
     * 查询一周内未成功上报的订单
     */
    public ArrayList<Map<String, String>> get() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // 1000*60*60*24*7 = 604,800,000 ms, which is seven days and still fits in an int before
        // being subtracted from the current time. It is passed as a string because query() binds
        // its selection arguments as strings.
        String weekAgo = String.valueOf(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7);
        Cursor cursor = db.query("order_db",
                new String[]{"order_sn", "amt", "money"},
                "status=? and timestamp>?",
                new String[]{"0", weekAgo}, null, null, "money desc");
        ArrayList<Map<String, String>> orderList = cursor2list(cursor);
        db.close();
        return orderList;
    }

    private ArrayList<Map<String, String>> cursor2list(Cursor cursor) {
        ArrayList<Map<String, String>> orderList = new ArrayList<Map<String, String>>();
        while (cursor.moveToNext()) {
            Map<String, String> map = new HashMap<String, String>();
            // Values are read by position, so indexes 0 to 2 must match the order of the
            // projection in get: order_sn, amt, money.
            map.put("order_sn", cursor.getString(0));
            map.put("amt", cursor.getString(1));
            map.put("money", cursor.getString(2));
            orderList.add(map);
        }
        cursor.close();
        return orderList;
    }
}
