/*
 * Share screen for the account sname, prefilled with the title and short link from the extras.
 * Send either opens binding, when the preference for sname is not set, or posts the share. post is
 * also used by FeedbackActivity and reports the server's answer.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.bjqnzk.R;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.loadimage.Utils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shares an article or picture to the account sname: an editable text (title and short link)
 * posted to the server.
 */
public class ShareActivity extends BaseActivity {
	EditText mText;
	String sname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		sname = getIntent().getStringExtra("sname");
		((TextView) findViewById(R.id.title_title)).setText("分享");
		mText = (EditText) findViewById(R.id.share_text);
		// A missing extra shows here as the word null, because string concatenation turns null
		// into "null".
		mText.setText(getIntent().getStringExtra("title") + " " + getIntent().getStringExtra("shorturl"));
	}

	@Override
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.share_send) {
			final String content = mText.getText().toString().trim();
			if (content.length() == 0) {
				Utils.showToast("分享内容不能为空");
			} else if (!PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
				Intent intent = new Intent(getString(com.ellavel.dao.R.string.activity_share_bind));
				intent.putExtra("m_mainurl", "http://push.cms.newsapp.example/wb/bind_v2.php?pid=" + FinalVariable.pid
						+ "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting") + "&sname=" + sname);
				intent.putExtra("sname", sname);
				startActivity(intent);
			} else {
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("action", "share"));
				param.add(new BasicNameValuePair("sname", sname));
				param.add(new BasicNameValuePair("aid", getIntent().getStringExtra("aid")));
				param.add(new BasicNameValuePair("content", content));
				param.add(new BasicNameValuePair("picurl", getIntent().getStringExtra("picurl")));
				param.add(new BasicNameValuePair("uid", PerfHelper.getStringData("p_user_setting")));
				post(this, param, "分享失败");
			}
		}
	}

	/**
	 * Posts to the server on a thread and tells the server's msg (or the failure); code 1 closes
	 * the screen.
	 */
	public static void post(final Activity a, final List<NameValuePair> param, final String failure) {
		new Thread() {
			public void run() {
				// msg starts as the failure text, and a parsed answer replaces it with its msg. If
				// msg is read but code is missing, the exception keeps the server's msg for the
				// toast and the screen stays open.
				String msg = failure;
				try {
					JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api, param));
					msg = jo.getString("msg");
					// finish has to run on the UI thread, so it is posted with runOnUiThread.
					if (jo.getInt("code") == 1)
						a.runOnUiThread(new Runnable() {
							public void run() {
								a.finish();
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The toast is shown whatever the outcome, after any finish has been posted for
				// code 1.
				Utils.showToast(msg);
			}
		}.start();
	}
}
