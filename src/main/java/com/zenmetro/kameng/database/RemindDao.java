/*
 * Reads and writes url and name pairs in remind_list through one lazily created DatabaseHelper
 * shared by every call. loadAll turns rows into NameValue objects, name from urlName and value
 * from url, and insertIfAbsent adds a row only when no row has the same url. Both open the
 * database for each call and close it after use.
 */
package com.zenmetro.kameng.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenmetro.kameng.model.NameValue;

import java.util.ArrayList;
import java.util.List;

public class RemindDao {

	/**
	 * Built from the Context of the first call; Contexts passed later are ignored.
	 */
	private static DatabaseHelper helper = null;

	public static List<NameValue> loadAll(Context context) {
		// Stays null only if no cursor comes back; a table with no rows gives an empty list.
		List<NameValue> result = null;
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from remind_list", null);
		if (cursor != null) {
			result = new ArrayList<NameValue>();
			while (cursor.moveToNext()) {
				String url = cursor.getString(cursor
						.getColumnIndex("url"));
				String urlName = cursor.getString(cursor
						.getColumnIndex("urlName"));
				// Rows with a null or empty url are left out of the result.
				if (url != null && url.length() > 0) {
					NameValue remind = new NameValue();
					remind.setName(urlName);
					Log.i("", "URLNAME==" + urlName);
					remind.setValue(url);
					result.add(remind);
				}
			}
			cursor.close();
			db.close();
		}
		return result;
	}

	public static void insertIfAbsent(Context context, NameValue remind) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		/* 1、查找是否存在重复URL */
		String sql = "select * from remind_list WHERE  url=?";
		// String.valueOf turns a null value into the text "null" for this lookup.
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(remind.getValue()) });

		/* 2、无重复则进行插入 */
		if (cursor.getCount() <= 0) {
			ContentValues values = new ContentValues();
			values.put("url", remind.getValue());
			values.put("urlName", remind.getName());
			db.insert("remind_list", null, values);
		}
		cursor.close();
		db.close();
	}
}
