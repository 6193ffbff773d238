/*
 * Reads and writes chat messages in chartable through the database that CharDb shares. add stores
 * a MessageBean keyed by the other party's user id. query and querytype rebuild beans from rows by
 * column index. upDateState changes the state of rows with a given mid, and delete removes all
 * rows for one party.
 */
package com.brivalio.hyshop.websocket;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CharTableDao implements CharTable {

	private SQLiteDatabase db;

	public CharTableDao(Context context) {
		db = CharDb.getInstance(context).getDb();
	}

	public long add(MessageBean mb) {
		ContentValues values = new ContentValues();

		values.put(MID, mb.getMid());
		if (mb.isMy()) {
			values.put(USERID, mb.getReceiverUserId());
			values.put(ISMY, 1);
		} else {
			values.put(USERID, mb.getSendUserId());
			values.put(ISMY, 0);
		}
		values.put(FORMAT, mb.getMessgeFormate());
		values.put(CONTENT, mb.getContent());
		values.put(CONTENTTYPE, mb.getMessageType());
		values.put(DATE, mb.getTime());
		// STATE is not written here, so a new row starts with a null state. insert returns the new
		// row id, or -1 on failure.
		return db.insert(TABLE_NAME, null, values);
	}

	public List<MessageBean> query(String userid) {// 消息记录
		List<MessageBean> mblist = new ArrayList<MessageBean>();
		/**
		 * 需要一个sql 语句 注意date 和 state
		 */
		String sql = "select * from chartable c where c.userid=? order by date ASC";
		System.out.println(sql);

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userid) });
		// This moveToFirst already positions the cursor; the check below calls it again, so
		// reading still begins at the first row.
		System.out.println("c.moveToFirst()" + c.moveToFirst());

		if (c != null && c.moveToFirst()) {
			do {
				String content = c.getString(INDEX_CONTENT);
				long date = c.getLong(INDEX_DATE);
				MessageBean mb = new MessageBean();
				mb.setMessageType(c.getInt(INDEX_CONTENTTYPE));
				mb.setMessgeFormate(c.getInt(INDEX_FORMAT));
				mb.setState(c.getInt(INDEX_STATE));
				if (c.getInt(INDEX_ISMY) == 1) {
					mb.setMy(true);
				} else {
					mb.setMy(false);

				}
				mb.setTime(date);
				mb.setContent(content);
				mblist.add(mb);
			} while (c.moveToNext());
		} else {
			// A user with no rows gives null rather than an empty list, so callers must check for
			// null.
			c.close();
			return null;
		}
		c.close();

		return mblist;

	}

	public void querymid(MessageBean mb) {// 消息记录
		List<MessageBean> mblist = new ArrayList<MessageBean>();
		/**
		 * 需要一个sql 语句 注意date 和 state
		 */
		String sql = "select * from chartable c where c.mid=? order by date ASC";
		System.out.println(sql);

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(mb.getMid()) });
		System.out.println("c.moveToFirst()" + c.moveToFirst());

		// Only prints the state of the first matching row; nothing is returned and nothing is set
		// on mb.
		if (c != null && c.moveToFirst()) {
			System.out.println("c.getInt(INDEX_STATE):" + c.getInt(INDEX_STATE));

		}
		c.close();

	}

	public List<MessageBean> querytype(int mtype) {
		List<MessageBean> mblist = new ArrayList<MessageBean>();
		// mtype is an int, so concatenating it needs no bind argument; rows come newest first, the
		// reverse of query.
		String sql = "select * from chartable c where c.contenttype=" + mtype
				+ " order by date DESC";
		System.out.println(sql);

		Cursor c = db.rawQuery(sql, null);
		System.out.println("c.moveToFirst()" + c.moveToFirst());
		if (c != null && c.moveToFirst()) {
			do {
				String content = c.getString(INDEX_CONTENT);
				long date = c.getLong(INDEX_DATE);
				MessageBean mb = new MessageBean();
				mb.setMessageType(c.getInt(INDEX_CONTENTTYPE));
				if (c.getInt(INDEX_ISMY) == 1) {
					mb.setMy(true);
				} else {
					mb.setMy(false);

				}
				mb.setTime(date);
				mb.setContent(content);
				mblist.add(mb);
			} while (c.moveToNext());
		} else {
			c.close();
			return null;
		}
		c.close();

		return mblist;

	}

	public long upDateState(MessageBean mb) {
		long id = -1;
		String where = String.format("%s=?", MID);
		String[] datas = new String[] { mb.getMid() };

		ContentValues cvalues = new ContentValues();
		cvalues.put(STATE, mb.getState());
		try {
			// update returns the number of rows changed, not an id; -1 comes back only when the
			// update throws.
			id = db.update(TABLE_NAME, cvalues, where, datas);
		} catch (Exception e) {
			System.out.println("update note table error! count = " + id);
		}
		return id;

	}

	public long delete(String userid) {
		long idcount = 0;

		String whereArgs[] = new String[] { userid };
		try {
			String where = String.format("%s=?", "userid");
			// Deletes every message with this party and returns the number of rows removed, or 0
			// on an error.
			idcount = db.delete(TABLE_NAME, where, whereArgs);
		} catch (Exception e) {
			System.out.println("update note table error! count = " + idcount);
		}

		return idcount;

	}
}
