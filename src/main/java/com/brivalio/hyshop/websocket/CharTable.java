/*
 * Names the chat message table and its nine columns with their 0-based positions, and holds the
 * SQL to create or drop the table.
 */
package com.brivalio.hyshop.websocket;

import android.provider.BaseColumns;

public interface CharTable {
	public static final String TABLE_NAME = "chartable";

	public static final String ID = BaseColumns._ID;
	public static final String MID = "mid";// 消息ID
	public static final String USERID = "userid";// 始终为对话的另一方ID（搜索字段）
	public static final String CONTENT = "content";// 内容
	public static final String CONTENTTYPE = "contenttype";// 内容类型（系统，单人，群组）
	public static final String ISMY = "ismy";// 是否是我（消息传递方向）
	public static final String STATE = "state";// 消息状态（未发送，已发送，已读）
	public static final String DATE = "date";// 时间
	public static final String FORMAT = "format";// 消息内容格式（文字，图片，音频，视频）

	/**
	 * These indices follow the column order in SQL_TABLE_CREATE, so a "select *" cursor can be
	 * read by position; adding or reordering a column means changing both.
	 */
	public static final int INDEX_ID = 0;
	public static final int INDEX_MID = 1;
	public static final int INDEX_USERID = 2;
	public static final int INDEX_CONTENT = 3;
	public static final int INDEX_CONTENTTYPE = 4;
	public static final int INDEX_ISMY = 5;
	public static final int INDEX_STATE = 6;
	public static final int INDEX_DATE = 7;
	public static final int INDEX_FORMAT = 8;
	final static String SQL_TABLE_DROP = String.format(
			"DROP TABLE IF EXISTS %s;", TABLE_NAME);

	/**
	 * The id column is INTEGER PRIMARY KEY, so SQLite assigns it on insert when no value is given.
	 */
	final static String SQL_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + "(" + ID + " INTEGER PRIMARY KEY," + MID + " TEXT,"
			+ USERID + " INTEGER," + CONTENT + " TEXT," + CONTENTTYPE
			+ " INTEGER," + ISMY + " BOOLEAN," + STATE + " INTEGER," + DATE
			+ " INTEGER," + FORMAT + " INTEGER" + ");";
}
