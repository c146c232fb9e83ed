/*
 * Keeps a per-user list of recently used phone numbers in a local SQLite table. Each static helper
 * builds its own helper instance on the same database file, does one job and closes the
 * connection, so no connection is shared between calls. insertData moves a number to the newest
 * position and keeps each user's list to about 100 entries, and getHistroyList reads it back
 * newest first. Rows are matched on the pair of phone number and user id.
 */
package com.alderel.recharegeable.market.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alderel.recharegeable.market.view.HistoryNumBean;

import java.util.ArrayList;

public class HistroyPhoneNumDatabase extends SQLiteOpenHelper {
	private static final String DATABASENAME = "phonenum.db3";
	public static final String TAG = "HistroyPhoneNumDatabase";
	private static final int version = 1;
	private static final String TB_NAME = "histroyNum";
	public static final String PHONECOLUMN = "strPhoneNum";
	public static final String USERIDCOLUMN = "intUserId";
	public static final String NAMECOLUMN = "strName";

	public HistroyPhoneNumDatabase(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Asks sqlite_master how many tables carry TB_NAME; any failure of the query is reported as
	 * false.
	 */
	public static boolean tabIsExist(SQLiteDatabase db) {
		boolean result = false;
		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name ='"
					+ TB_NAME.trim() + "' ";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static void createTable(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS lets this run on an existing database without error; the columns come
			// in the order _id, phone, name, user id, which the index-based reads below (1 =
			// phone, 2 = name) depend on.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME
					+ "(_id integer primary key," + PHONECOLUMN
					+ " varchar," + NAMECOLUMN + " varchar," + USERIDCOLUMN
					+ " integer)");
		} catch (SQLException e) {
			android.util.Log.v(TAG, "create table have SQLException");
		}

	}

	public static Long insertData(Context context, HistoryNumBean bean) {

		HistroyPhoneNumDatabase databasehelper = new HistroyPhoneNumDatabase(
				context, DATABASENAME, version);
		SQLiteDatabase db = databasehelper.getWritableDatabase();
		// Removing an earlier row with the same number and user first means a repeated number is
		// stored again with a larger _id and rises to the top instead of appearing twice.
		db.delete(TB_NAME, PHONECOLUMN + " = ? and " + USERIDCOLUMN + " =? ",
				new String[] { bean.number,bean.userid+"" });
		Cursor cursorall = db
				.query(TB_NAME, null, USERIDCOLUMN + "=?", new String[] {bean.userid+""}, null, null, "_id desc");
		// With rows ordered by _id descending, the last row is the oldest; on an empty result the
		// move fails, but the count check below is then false, so no column is read.
		cursorall.moveToLast();
		// At 100 or more rows the oldest number is removed before inserting, e.g. 100 rows drop to
		// 99 and the insert brings them back to 100.
		if (cursorall.getCount() >= 100) {
			db.delete(TB_NAME, PHONECOLUMN + " = ? and " + USERIDCOLUMN + " =? ",
					new String[] { cursorall.getString(1), bean.userid+"" });
		}
		cursorall.close();
		ContentValues values = new ContentValues();
		values.put(PHONECOLUMN, bean.number);
		values.put(USERIDCOLUMN, bean.userid);
		// A null name is stored as an empty string, so rows written here never hold null in that
		// column.
		if (bean.name == null) {
			values.put(NAMECOLUMN, "");
		} else {
			values.put(NAMECOLUMN, bean.name);
		}
		// insert returns the new row id, or -1 when the insert fails.
		Long id = db.insert(TB_NAME, "_id", values);
		if (db != null && db.isOpen()) {
			db.close();
		}
		return id;

	}

	public static void deleteData(Context context, String phonenum,
			int userid) {
		HistroyPhoneNumDatabase databasehelper = new HistroyPhoneNumDatabase(
				context, DATABASENAME, version);
		if (databasehelper != null) {
			SQLiteDatabase db = databasehelper.getWritableDatabase();
			db.delete(TB_NAME, PHONECOLUMN + " = ? and " + USERIDCOLUMN
					+ " =? ", new String[] { phonenum,userid+"" });
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	public static ArrayList<HistoryNumBean> getHistroyList(Context context,
			int userid) {
		ArrayList<HistoryNumBean> histroynums = new ArrayList<HistoryNumBean>();
		HistroyPhoneNumDatabase databasehelper = new HistroyPhoneNumDatabase(
				context, DATABASENAME, version);
		SQLiteDatabase db = databasehelper.getWritableDatabase();
		try {
			Cursor cursor = db
					.query(TB_NAME, null, USERIDCOLUMN + "=?", new String[] {userid+""}, null, null, "_id desc");
			cursor.moveToFirst();
			// Reading stops at the first row whose phone column is null; an exception also ends
			// the loop, and the rows gathered so far are still returned.
			while (!cursor.isAfterLast() && cursor.getString(1) != null) {
				HistoryNumBean bean = new HistoryNumBean();
				bean.number = cursor.getString(1);
				bean.name = cursor.getString(2);
				histroynums.add(bean);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
		}
		if (db != null && db.isOpen()) {
			db.close();
		}

		return histroynums;
	}
}
