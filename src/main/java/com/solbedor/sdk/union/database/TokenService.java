/*
 * Stores login token data in the usertoken table of yd_game_user_info.db. Callers treat the table
 * as holding a single record. save appends a row, both update methods rewrite every row, and find
 * returns only the first row in the order the query yields. The type column records which of
 * token0 or token1 was set last: '0' or '1'.
 */
package com.solbedor.sdk.union.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class TokenService {

    private DBOpenHelper dbOpenHelper;
    /**
     * This name is concatenated into every statement below.
     */
    protected String tableName = "usertoken";

    public TokenService(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * 插入数据
     */
    public void save(String token, String token0, String token1, String type) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        token0 = TextUtils.isEmpty(token0) ? "" : token0;
        token1 = TextUtils.isEmpty(token1) ? "" : token1;
        token = TextUtils.isEmpty(token) ? "" : token;
        // Empty or null token fields are stored as "", and an empty type defaults to "0". time is
        // set to the current epoch milliseconds.
        type = TextUtils.isEmpty(type) ? "0" : type;

        long time = System.currentTimeMillis();
        db.execSQL("insert into " + tableName + "( token, token0 , token1, type, time) values(?,?,?,?,?)",
                new Object[]{token, token0, token1, type, time});
    }

    /**
     * 删除
     */
    public void delete() {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.execSQL("delete from " + tableName);
    }

    /**
     * 修改 token 和 token0
     */
    public void updateToken0(String token, String token0) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // There is no WHERE clause, so every row gets the new token and token0 and its type set to
        // '0'. updateToken1 does the same for token1 with type '1'.
        db.execSQL("update " + tableName + " set token=?,token0=?,type='0'", new Object[]{token, token0});
    }

    public void updateToken1(String token, String token1) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        db.execSQL("update " + tableName + " set token=?,token1=?,type='1'", new Object[]{token, token1});
    }

    /**
     * 查找
     *
     * @return
     */
    public Map<String, Object> find() {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + tableName + " ", null);
        // The loop body returns on its first pass, so only the first row is read. The method
        // returns null when the table is empty.
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            String token = cursor.getString(cursor.getColumnIndex("token"));
            String token0 = cursor.getString(cursor.getColumnIndex("token0"));
            String token1 = cursor.getString(cursor.getColumnIndex("token1"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            map.put("token", token);
            map.put("token0", token0);
            map.put("token1", token1);
            map.put("type", type);
            map.put("time", time);
            cursor.close();
            return map;
        }

        cursor.close();
        return null;
    }
}
