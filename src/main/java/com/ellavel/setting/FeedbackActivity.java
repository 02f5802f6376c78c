package com.ellavel.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.bjqnzk.R;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.loadimage.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends the user's feedback text to the server.
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void things(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		} else if (v.getId() == R.id.feedback_send) {
			final String content = ((EditText) findViewById(R.id.feedback_text)).getText().toString().trim();
			if (content.length() == 0) {
				Utils.showToast("反馈内容不能为空");
				return;
			}
			new Thread() {
				public void run() {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action", "feedback"));
					param.add(new BasicNameValuePair("content", content));
					Message msg = handler.obtainMessage(0, "反馈失败");
					try {
						JSONObject jo = new JSONObject(MySSLSocketFactory.getinfo(Urls.app_api, param));
						msg = handler.obtainMessage(jo.getInt("code"), jo.getString("msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.showToast((String) msg.obj);
			if (msg.what == 1)
				finish();
		}
	};
}
