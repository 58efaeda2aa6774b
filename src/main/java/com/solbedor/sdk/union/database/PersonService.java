/*
 * Reads and writes rows of the user table in yd_game_user_info.db through DBOpenHelper. Each call
 * opens the writable database itself and leaves it open. Reads return rows as maps keyed by column
 * name, plus a formatted copy of time stored under "time_2".
 */
package com.solbedor.sdk.union.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solbedor.sdk.union.util.Time;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonService {

	private DBOpenHelper dbOpenHelper;

	public PersonService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * 插入数据
	 * @param id
	 * @param name
	 * @param pass
	 * @param status
	 * @param time
	 * @param normalPass
	 * @param token
	 */
	public void save(String id, String name, String pass,int status,long time,String normalPass, String token) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// An empty or null pass or token is stored as "". The long time value is written into a
		// VARCHAR column and later parsed back from text by checkUserInfo.
		db.execSQL("insert into user(id, name, pass, status , time , normalPass, token) values(?,?,?,?,?,?,?)",
				new Object[]{id, name, (TextUtils.isEmpty(pass) ? "" : pass), status, time, normalPass, (TextUtils.isEmpty(token) ? "" : token)});
	}

	/**
	 * 删除
	 * @param name
	 */
	public void delete(String name) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// This removes every row with that name, not just one.
		db.execSQL("delete from user where name = ?", new Object[]{name});
	}

	/**
	 * 修改
	 */
	public void update(String update_key, String update_value, String target_key, String target_value) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// The column names are concatenated into the statement, so both keys must be real columns
		// of user. Only the two values are bound as parameters.
		db.execSQL("update user set "+update_key+"=? where "+target_key+"=?", new Object[]{update_value, target_value});
	}

    /**
     * 查询用户信息
     *
     * @param key
     * @param value
     * @return
     */
    public List<Map<String, Object>> checkUserInfo(String tableName, String key, String value) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // With no key, all rows are returned newest first by rowid. With a key, this query is
        // replaced by a filtered one that has no ORDER BY.
        Cursor cursor = db.rawQuery("select * from " + tableName + " ORDER by rowid desc", null);
        if (!TextUtils.isEmpty(key)) {
            cursor.close();
            // String.valueOf turns a null value into the text "null", so the filter then matches
            // only rows holding that text.
            cursor = db.rawQuery("select * from " + tableName + " WHERE " + key + " = ?", new String[]{String.valueOf(value)});
        }
        while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			String id = cursor.getString(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String pass = cursor.getString(cursor.getColumnIndex("pass"));
			String normalPass = cursor.getString(cursor.getColumnIndex("normalPass"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String token = cursor.getString(cursor.getColumnIndex("token"));
            map.put("id", id);
			map.put("name", name);
			map.put("pass",pass);
			map.put("status",status);
			map.put("time",time);
			map.put("normalPass",normalPass);
			// 加上时间 格式化
			map.put("time_2", Time.formatTime(Long.valueOf(time)));
            map.put("token", token);
            list.add(map);
        }
        cursor.close();
        return list;
    }
}
