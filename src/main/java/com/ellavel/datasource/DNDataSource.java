/*
 * Static helpers over the server and DBHelper's tables. Server pages come back as raw text for the
 * caller to parse; cached pages are read from listinfo by the key type + page; favourites are
 * rebuilt from listitemfa rows into Listitem objects; read marks live in readitem, keyed by
 * n_mark.
 */
package com.ellavel.datasource;

import android.content.ContentValues;
import android.database.Cursor;

import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Lists from the server, the cached pages, the favourites and the read marks.
 */
public class DNDataSource {

	public static String list_FromNET(String url, String type, int page, int count, String parttype,
			boolean isfirst) throws Exception {
		// Posts type, page, count and parttype to url and returns the body unparsed; failures
		// propagate.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("type", type));
		param.add(new BasicNameValuePair("page", String.valueOf(page)));
		param.add(new BasicNameValuePair("count", String.valueOf(count)));
		param.add(new BasicNameValuePair("parttype", parttype));
		return MySSLSocketFactory.getinfo(url, param);
	}

	/**
	 * The JSON cached under type + page, or null.
	 */
	public static String list_FromDB(String type, int page, int count, String parttype) {
		// For type "news" and page 2 the key is "news2"; count and parttype take no part in it.
		return DBHelper.getDBHelper().select("listinfo", "json", "key=?", new String[] { type + page });
	}

	/**
	 * One page of the favourites of show_type type, newest first.
	 */
	public static Data list_Fav(String type, int page, int count) throws Exception {
		Data data = new Data();
		Cursor c = DBHelper.getDBHelper().getReadableDatabase().query("listitemfa", null, "show_type=?",
				new String[] { type }, null, null, "_id DESC", page * count + "," + count);
		try {
			while (c.moveToNext()) {
				Listitem item = new Listitem();
				for (int i = 0; i < c.getColumnCount(); i++) {
					// Each non-null column but _id is copied into the Listitem public field of the
					// same name.
					if (!c.isNull(i) && !"_id".equals(c.getColumnName(i)))
						Listitem.class.getField(c.getColumnName(i)).set(item, c.getString(i));
				}
				data.list.add(item);
			}
		} finally {
			c.close();
		}
		// A short page marks the end with loadmorestate 0; a full final page leaves it 1, and the
		// next call returns an empty page.
		if (data.list.size() < count)
			data.loadmorestate = 0;
		return data;
	}

	public static void insertRead(String n_mark, String shorturl) {
		DBHelper db = DBHelper.getDBHelper();
		// A row is added only if absent, so an existing row keeps its read flag and data;
		// updateRead then changes single columns.
		if (db.select("readitem", "n_mark", "n_mark=?", new String[] { n_mark }) == null) {
			ContentValues cv = new ContentValues();
			cv.put("n_mark", n_mark);
			cv.put("shorturl", shorturl);
			db.getWritableDatabase().insert("readitem", null, cv);
		}
	}

	public static void updateRead(String table, String n_mark, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		DBHelper.getDBHelper().getWritableDatabase().update(table, cv, "n_mark=?", new String[] { n_mark });
	}
}
