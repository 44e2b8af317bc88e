/*
 * SQLite helper for the cache database, handed out by getInstance so that callers with the same
 * application context share one helper. Opening the database creates the table on first use and
 * rebuilds it whenever DB_VERSION rises.
 */
package com.privirix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用数据库，目前只有接口数据的缓存表 cache_table（cache_key, cache_value, level）. level holds
 * the DataLevel number. The table is only a cache, so an upgrade drops and recreates it.
 */
public class APPSQLiteHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "app_cache.db";
	/**
	 * Raising this makes onUpgrade run, which discards every cached row.
	 */
	private static final int DB_VERSION = 1;

	private static APPSQLiteHelper instance;
	private final Context appContext;

	/**
	 * One helper per application; a new application object (as each test run makes) gets a new
	 * helper.
	 */
	public static synchronized APPSQLiteHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Application contexts are compared by reference, so a new helper is made whenever the
		// application object changes.
		if (instance == null || instance.appContext != appContext) {
			instance = new APPSQLiteHelper(appContext);
		}
		return instance;
	}

	private APPSQLiteHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// cache_key is the primary key, so writing an existing key needs a replace or an update,
		// not a plain insert.
		db.execSQL("create table cache_table (cache_key text primary key, cache_value text, level integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists cache_table");
		onCreate(db);
	}
}
