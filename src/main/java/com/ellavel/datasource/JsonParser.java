/*
 * Turns a list response into a Data page: a code of 0 becomes a DataException carrying msg, while
 * a missing code counts as success. The first head entry becomes data.obj with headtype 0, and
 * each list entry becomes a Listitem.
 */
package com.ellavel.datasource;

import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the server's list format: code (0 with msg on failure), an optional one-item head and the
 * list.
 */
public class JsonParser {

	public static Data ParserArticleList(String json) throws Exception {
		Data data = new Data();
		JSONObject jsonobj = new JSONObject(json);
		if (jsonobj.optInt("code", 1) == 0)
			throw new DataException(jsonobj.getString("msg"));
		JSONArray head = jsonobj.optJSONArray("head");
		if (head != null && head.length() > 0) {
			data.obj = parseItem(head.getJSONObject(0));
			data.headtype = 0;
		}
		JSONArray list = jsonobj.getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			data.list.add(parseItem(list.getJSONObject(i)));
		}
		return data;
	}

	/**
	 * id and title are required and throw if missing; optString gives "" for the other keys. The
	 * server's adddate, keyword and mp3 fill u_date, other and other3, and getMark then derives
	 * n_mark.
	 */
	private static Listitem parseItem(JSONObject obj) throws Exception {
		Listitem o = new Listitem();
		o.nid = obj.getString("id");
		o.title = obj.getString("title");
		o.des = obj.optString("des");
		o.icon = obj.optString("icon");
		o.u_date = obj.optString("adddate");
		o.author = obj.optString("author");
		o.other = obj.optString("keyword");
		o.other3 = obj.optString("mp3");
		o.getMark();
		return o;
	}
}
