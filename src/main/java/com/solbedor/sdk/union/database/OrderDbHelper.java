/*
 * Creates the SQLite file yd_order.db with one table, order_db: order number, amount and money as
 * text, plus integer status and timestamp columns.
 */
package com.solbedor.sdk.union.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the pay orders whose report failed (YsdkOrderService), in its own file.
 */
public class OrderDbHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	public OrderDbHelper(Context context) {
		super(context, "yd_order.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns have no key or constraint, so duplicate order_sn rows are stored as given.
		db.execSQL("CREATE TABLE order_db( " +
				"order_sn TEXT, " +
				"amt TEXT, " +
				"money TEXT, " +
				"status INTEGER, " +
				"timestamp INTEGER)");
	}

	/**
	 * Left empty, so raising DATABASE_VERSION keeps existing tables exactly as they were.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
