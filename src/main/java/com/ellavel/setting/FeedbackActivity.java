/*
 * Sends the trimmed text of the feedback field to the server with the action feedback, through
 * ShareActivity.post.
 */
package com.ellavel.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.bjqnzk.R;
import com.ellavel.loadimage.Utils;
import com.ellavel.ui.ShareActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the user's feedback text to the server.
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	/**
	 * On back, finishes. On send, blank text gets a toast and nothing is sent. Otherwise
	 * ShareActivity.post closes the screen only when the server answers code 1, and shows the
	 * server's message or the failure text.
	 */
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
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("action", "feedback"));
			param.add(new BasicNameValuePair("content", content));
			ShareActivity.post(this, param, "反馈失败");
		}
	}
}
