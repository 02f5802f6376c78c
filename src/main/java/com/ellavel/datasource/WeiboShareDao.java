/*
 * Runs two server actions on new threads and answers through the caller's handler, so the result
 * arrives on that handler's thread. Both treat only code 1 as success; any other code, a network
 * error or bad JSON ends in 10002.
 */
package com.ellavel.datasource;

import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Share-account calls to the server, run on a thread and answered through the handler: 10000
 * unbound, 10014 short link (in obj), 10002 failure.
 */
public class WeiboShareDao {

	public static void bind_unbinded(final String sname, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action", "unbind"));
					param.add(new BasicNameValuePair("sname", sname));
					// The user id is the one stored in preferences.
					param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("p_user_setting")));
					JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api, param));
					// On success the stored state, name and image for this account are cleared
					// under keys ending in sname, for example "p_share_state_settingx" for sname
					// "x".
					if (jo.getInt("code") == 1) {
						PerfHelper.setInfo("p_share_state_setting" + sname, false);
						PerfHelper.setInfo("p_share_name_setting" + sname, "");
						PerfHelper.setInfo("p_share_user_image_setting" + sname, "");
						handler.sendEmptyMessage(10000);
						// Returning here makes success send only 10000 and not the failure message
						// as well.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(10002);
			}
		}.start();
	}

	public static void weibo_get_shortid(final String nid, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action", "shorturl"));
					param.add(new BasicNameValuePair("id", nid));
					JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api, param));
					if (jo.getInt("code") == 1) {
						// The link travels in msg.obj, where BaseArticleActivity's wxHandler reads
						// it.
						handler.sendMessage(handler.obtainMessage(10014, jo.getString("shorturl")));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(10002);
			}
		}.start();
	}
}
