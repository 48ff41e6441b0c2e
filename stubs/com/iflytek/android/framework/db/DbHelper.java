// Small working replacement for the maker's Android framework: opens the app's SQLite database.
package com.iflytek.android.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper {

	private Context context;
	private SQLiteDatabase db;

	public DbHelper(Context context) {
		this.context = context;
	}

	/** Opens or creates the database name at version. */
	public void init(String name, int version) {
		db = new SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}
}
