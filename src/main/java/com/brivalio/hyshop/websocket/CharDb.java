/*
 * Opens one SQLite database named "chardb" at version 1 and shares it. On first creation it runs
 * CharTable.SQL_TABLE_CREATE and ToUserTable.SQL_TABLE_CREATE. getInstance keeps a single static
 * instance built on the application context, and callers such as CharTableDao reach the open
 * database through getDb.
 */
package com.brivalio.hyshop.websocket;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CharDb {
	private static final String TAG = CharDb.class.getSimpleName();

	Context context;
	charDbHelper cHelper;
	SQLiteDatabase csqlDb;

	public static CharDb chardb;

	public CharDb(Context context) {

		this.context = context;
		try {
			if (cHelper == null) {
				cHelper = new charDbHelper(context);
			}
			if (csqlDb == null) {
				// If opening fails, the SQLiteException is only logged and csqlDb stays null, so
				// getDb can then return null.
				csqlDb = cHelper.getWritableDatabase();
			}
			// 确保数据库打开
			if (csqlDb != null) {
				csqlDb.isOpen();
			}
		} catch (SQLiteException e) {
			Log.w(TAG, "GetWritableDatabase error.\n info=" + e.getMessage());
		}
	}

	/**
	 * The first call opens the database with the application context; later calls share it.
	 */
	public static CharDb getInstance(Context context) {
		if (chardb == null) {
			chardb = new CharDb(context.getApplicationContext());
		}
		return chardb;
	}

	public SQLiteDatabase getDb() {
		return csqlDb;
	}

	/** 关闭数据库 **/
	public void close() {
		csqlDb.close();
		cHelper.close();
	}

	class charDbHelper extends SQLiteOpenHelper {
		// 创建数据库
		public charDbHelper(Context context) {
			super(context, "chardb", null, 1);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CharTable.SQL_TABLE_CREATE);
			db.execSQL(ToUserTable.SQL_TABLE_CREATE);

		}

		/**
		 * Upgrades do nothing, so raising the version number keeps the existing tables as they
		 * are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

}
