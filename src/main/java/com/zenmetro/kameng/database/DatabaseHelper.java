/*
 * Opens or creates the SQLite file user_remind.db at schema version 1 and, on first creation,
 * builds the remind_list table of url and urlName pairs. onUpgrade does nothing, so raising
 * DB_VERSION leaves the schema as it is.
 */
package com.zenmetro.kameng.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "user_remind.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes the statement harmless if the table is already there.
		String remindTableSQL = "CREATE TABLE if not exists remind_list( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL, "
				+ "url VARCHAR(150)," + "urlName VARCHAR(150))";
		db.execSQL(remindTableSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
