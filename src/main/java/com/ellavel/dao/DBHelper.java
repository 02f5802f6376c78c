/*
 * Keeps one process-wide helper, made by init with the application context; init must run before
 * getDBHelper is used. onCreate builds the four tables and seeds part_list with three parts, and
 * onUpgrade does nothing, so the schema stays at version 1. The methods below open the database on
 * each call and cover caching JSON by key, reading one value, counting, deleting, inserting an
 * object by reflection and running batches of SQL.
 */
package com.ellavel.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's database: cached list pages (listinfo), favourites (listitemfa), read marks
 * (readitem) and the app's parts (part_list).
 */
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper mDBHelper;

	public static void init(Context context) {
		// The application context keeps the long-lived helper from holding an activity.
		mDBHelper = new DBHelper(context.getApplicationContext());
	}

	public static DBHelper getDBHelper() {
		return mDBHelper;
	}

	private DBHelper(Context context) {
		super(context, "ellavel.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// key is the primary key, so insert's replace overwrites the page cached under the same
		// key.
		db.execSQL("CREATE TABLE listinfo (key TEXT PRIMARY KEY, json TEXT, listtype TEXT)");
		db.execSQL("CREATE TABLE listitemfa (_id INTEGER PRIMARY KEY AUTOINCREMENT, nid TEXT, title TEXT, des TEXT,"
				+ " icon TEXT, u_date TEXT, author TEXT, other TEXT, other3 TEXT, n_mark TEXT, show_type TEXT,"
				+ " ishead TEXT, isad TEXT, sa TEXT)");
		// One row per item mark, holding its read flag, short link and share image.
		db.execSQL("CREATE TABLE readitem (n_mark TEXT PRIMARY KEY, read TEXT, shorturl TEXT, share_image TEXT)");
		db.execSQL("CREATE TABLE part_list (part_sa TEXT PRIMARY KEY, part_name TEXT)");
		String[][] parts = { { "news", "新闻" }, { "pic", "图片" }, { "waterfall", "瀑布流" } };
		for (String[] part : parts) {
			// Each pair is bound to the two placeholders, so the names go in as values and not as
			// SQL.
			db.execSQL("INSERT INTO part_list (part_sa, part_name) VALUES (?, ?)", part);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Stores a list page's JSON under its key, replacing an older copy.
	 */
	public void insert(String key, String json, String listtype) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("json", json);
		cv.put("listtype", listtype);
		getWritableDatabase().replace("listinfo", null, cv);
	}

	public void delete(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	/**
	 * The first row's value of column, or null.
	 */
	public String select(String table, String column, String where, String[] args) {
		Cursor c = getReadableDatabase().query(table, new String[] { column }, where, args, null, null, null);
		try {
			// Only the first row is read; no match gives null, which callers take to mean absent.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public long counts(String table, String where) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where);
	}

	/**
	 * Inserts the object's public fields into the columns of the same names.
	 */
	public void insertObject(Object o, String table) throws Exception {
		ContentValues cv = new ContentValues();
		// getFields returns public fields, inherited ones too, so a Listitem also supplies
		// AdType's ishead, isad and sa; static serialVersionUID is skipped, null fields are left
		// out, and each value is stored as its String.valueOf text.
		for (Field f : o.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && f.get(o) != null)
				cv.put(f.getName(), String.valueOf(f.get(o)));
		}
		// A field with no column of its name makes the insert throw.
		getWritableDatabase().insertOrThrow(table, null, cv);
	}

	public void deleteall(String[] sqls) {
		for (String sql : sqls) {
			getWritableDatabase().execSQL(sql);
		}
	}
}
