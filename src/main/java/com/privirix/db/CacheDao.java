/*
 * Stores and reads string cache entries in the SQLite table cache_table, where each row holds a
 * cache_key, a cache_value and an integer level. Every method gets the shared helper from
 * APPSQLiteHelper.getInstance with the given context and opens the database itself, so callers
 * never hold a connection. Writes go through insert. It first asks isExist whether the key already
 * has a row, then runs an update or an insert, which keeps one row per key as long as writes pass
 * through here. Reads turn a row back into a Cache with build, which maps the stored integer to a
 * DataLevel.
 */
package com.privirix.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.privirix.net.DataLevel;

import java.util.ArrayList;

public class CacheDao {

	/**
	 * 根据key查询缓存
	 * 
	 * @param mContext
	 */
	public static Cache getCache(Context mContext, String cacheKey) {
		Cache cache = null;
		APPSQLiteHelper dbHelper = APPSQLiteHelper.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sqlString = "select * from "
				+ "cache_table" + " where "
				+ "cache_key" + "=?";
		// String.valueOf turns a null key into the text "null", so a null key is looked up as that
		// literal string instead of failing.
		Cursor cursor = db.rawQuery(sqlString, new String[] { String.valueOf(cacheKey) });
		if (cursor != null) {
			cursor.moveToFirst();
			// Only the first matching row is used; an empty result leaves cache null, which
			// callers treat as a miss.
			if (cursor.moveToFirst()) {
				cache = build(cursor);
			}
			cursor.close();
		}
		return cache;
	}

	/**
	 * 解析 获取Cache实例
	 * 
	 * @param cursor
	 */
	public static Cache build(Cursor cursor) {

		Cache cache = null;
		if (cursor == null) {
			cache = null;
		} else {
			// Reads the cursor's current row, so the caller must have moved the cursor onto a row
			// first. Columns are found by name, so the query must return cache_key, cache_value
			// and level. A stored level with no matching DataLevel gives a Cache whose level is
			// null.
			int keyIndex = cursor.getColumnIndex("cache_key");
			int valueIndex = cursor.getColumnIndex("cache_value");
			int levelIndex = cursor.getColumnIndex("level");
			cache = new Cache(cursor.getString(keyIndex), cursor.getString(valueIndex),
					DataLevel.loadByLevel(cursor.getInt(levelIndex)));
		}
		return cache;
	}

	/**
	 * 添加Cache
	 * 
	 * @param mContext
	 */
	public static void add(Context mContext, Cache cache) {
		APPSQLiteHelper dbHelper = APPSQLiteHelper.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The null checks on context, cache and database are done inside insert, not here.
		insert(mContext, cache, db);
	}

	/**
	 * 添加前检测是否存在 没有存在则直接添加 有则更新条目
	 * 
	 * @param mContext
	 * @param cache
	 */
	private static void insert(Context mContext, Cache cache, SQLiteDatabase db) {
		if (mContext == null || cache == null || db == null) {
			return;
		}
		// isExist runs its own query through the context; an empty or null key counts as absent,
		// so it takes the insert branch.
		if (isExist(mContext, cache.getKey())) {
			String sqlString = "update " + "cache_table"
					+ " set " + "cache_value" + " = ?,"
					+ "level" + " = ? where "
					+ "cache_key" + " = ?";

			String[] strings;
			if (cache.getLevel() != null) {
				strings = new String[] { cache.getValue(),
						cache.getLevel().getValue() + "", cache.getKey() };
			} else {
				// With no level, the statement is rebuilt without the level column, so the
				// existing row keeps its stored level.
				sqlString = "update " + "cache_table"
						+ " set " + "cache_value"
						+ " = ? where " + "cache_key" + " = ?";
				strings = new String[] { cache.getValue(), cache.getKey() };
			}
			db.execSQL(sqlString, strings);
		} else {
			String sqlString = "insert into "
					+ "cache_table" + " ("
					+ "cache_key" + ","
					+ "cache_value" + ","
					+ "level" + ")" + " values (?,?,?)";
			String[] strings;
			if (cache.getLevel() != null) {
				strings = new String[] { cache.getKey() + "", cache.getValue(),
						cache.getLevel().getValue() + "" };
			} else {
				strings = new String[] { cache.getKey() + "", cache.getValue() };
			}
			// A failing insert is printed and swallowed, so the caller is not told.
			try {
				db.execSQL(sqlString, strings);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加非常多 求求不要爆表
	 * 
	 * @param mContext
	 */
	public static void add(Context mContext, ArrayList<Cache> caches) {

		if (mContext == null || caches == null) {
			return;
		}
		APPSQLiteHelper dbHelper = APPSQLiteHelper.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Each entry is upserted on its own, and a null entry is skipped by the guard in insert
		// rather than by this loop.
		for (Cache cache : caches) {
			insert(mContext, cache, db);
		}
	}

	/**
	 * 根据key删除缓存
	 * 
	 * @param mContext
	 */
	public static boolean deleteById(Context mContext, String key) {

		if (mContext == null || key == null) {
			return false;
		}
		APPSQLiteHelper dbHelper = APPSQLiteHelper.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlString = "delete from " + "cache_table"
				+ " where " + "cache_key" + "=?";
		db.execSQL(sqlString, new Object[] { key });
		// True only means the statement ran; it is also returned when no row had that key.
		return true;
	}

	/**
	 * 判断键值是否存在
	 * 
	 * @param mContext
	 * @param key
	 */
	public static boolean isExist(Context mContext, String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		boolean isExist = false;
		APPSQLiteHelper dbHelper = APPSQLiteHelper.getInstance(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sqlString = "select * from "
				+ "cache_table" + " where  "
				+ "cache_key" + "=?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { key });

		// Any count above zero means present, so a key with several rows still gives true.
		if (cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 删除所有缓存
	 * 
	 * @param mContext
	 */
	public static boolean deleteAll(Context mContext) {
		boolean isSucess = true;
		try {
			APPSQLiteHelper dbHelper = APPSQLiteHelper
					.getInstance(mContext);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A null where clause removes every row of cache_table. Any exception, including one
			// from opening the database, becomes a false result.
			db.delete("cache_table",
					null, null);

		} catch (Exception e) {
			isSucess = false;
			e.printStackTrace();
		}
		return isSucess;
	}
}
