/*
 * Sends one reading-time record to the server on a background thread. The constructor keeps the
 * item type and source, and each up_end_time call posts them with the item id, the start and end
 * times and a flag under the "apptime" action. A failure is only printed, so the caller never
 * learns whether the record arrived.
 */
package com.ellavel.apptime;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Reports to the server how long an item was read.
 */
public class SetApptime {
	private String type, from;

	public SetApptime(Date start, String type, String id, String from) {
		this.type = type;
		this.from = from;
	}

	public void up_end_time(final Date start, final Date end, final String id, final String flag) {
		new Thread() {
			public void run() {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("action", "apptime"));
				param.add(new BasicNameValuePair("id", id));
				param.add(new BasicNameValuePair("type", type));
				param.add(new BasicNameValuePair("from", from));
				// Times go out as epoch milliseconds from Date.getTime().
				param.add(new BasicNameValuePair("start", String.valueOf(start.getTime())));
				param.add(new BasicNameValuePair("end", String.valueOf(end.getTime())));
				param.add(new BasicNameValuePair("flag", flag));
				try {
					MySSLSocketFactory.getinfo(Urls.app_api, param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
