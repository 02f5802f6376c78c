/*
 * Collects a comment on one article, shows a remaining-length counter while the user types, and
 * posts the comment to the server on a worker thread. The send path in things picks an author name
 * from stored share-binding preferences and hides the keyboard. It then either opens the binding
 * screen or starts the upload. article_comment reports back only through mHandler, which hides the
 * loading view and closes the screen on success.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.bjqnzk.R;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.loadimage.Utils;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AritcleCommentActivity extends Activity {
	public static final String TAG = "CommentActivity";
	public EditText mEditText;
	public TextView mBtnSend;
	public TextView zishu_textView;

	public String mArticleId;
	/**
	 * Width budget where a non-ASCII char costs two units, so it allows about 140 Chinese chars or
	 * 280 ASCII ones; the counter shows half of what remains.
	 */
	public int num = 280;

	public View mLoad;
	public TextView mLoad_Text;
	
	/**
	 * Read from a resource in onCreate; when false, an unbound user can still post under the
	 * anonymous name.
	 */
	private boolean mCommentNeedBind = true;

	/**
	 * Default author; things compares name with this exact string to decide whether an account is
	 * bound, and the field keeps any name read on an earlier click.
	 */
	String name = "匿名网友";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}

	public void init() {
		mArticleId = getIntent().getStringExtra("id");
		mLoad = findViewById(R.id.loading);
		mLoad_Text = (TextView) findViewById(com.ellavel.wb.R.id.loading_text);
		mLoad_Text.setText("正在发送...");
		mLoad.setVisibility(View.GONE);
		initLayout();
	}

	public void initLayout() {
		mEditText = (EditText) findViewById(R.id.comment_article);
		mBtnSend = (TextView) findViewById(R.id.send_btn);
		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			public CharSequence temp;
			public int selectionStart;
			public int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Example: 10 Chinese chars give width 20, so number is 260 and the counter shows
				// 130; at width 279 number is 1, 1/2 is 0 and the text turns red.
				int number = num
						- getCharacterNum(mEditText.getText().toString());
				zishu_textView.setText("" + (number) / 2);
				if ((number) / 2 <= 0) {
					zishu_textView.setTextColor(getResources().getColor(
							com.ellavel.wb.R.color.red));
				} else {
					zishu_textView.setTextColor(getResources().getColor(
							android.R.color.black));
				}
				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();
			}
		});
	}

	public void things(View view) {
		switch (view.getId()) {
		case R.id.comment_back:
			finish();
			break;
		case R.id.send_btn:
			// 读取本地已绑定的微博
			if (PerfHelper.getBooleanData("p_share_state_settingsina")) {
				name = PerfHelper.getStringData("p_share_name_settingsina");
			} else if (PerfHelper.getBooleanData("p_share_state_settingqq")) {
				name = PerfHelper.getStringData("p_share_name_settingqq");
			}

			// 获得文本评论的内容
			final String content = mEditText.getText().toString();
			
			// 判断用户是否有输入内容
			if (TextUtils.isEmpty(content)) {
				Utils.showToast("评论不能为空");
				break;
			}

			// 发送评论前，关闭软键盘
			View v = getWindow().peekDecorView();
			if (v != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			
			// 用户未绑定微博则跳转到微博绑定界面
			if ("匿名网友".equals(name)) {
				if (mCommentNeedBind) { // 评论需要绑定用户时
					Intent intent = new Intent();
					intent.setAction(getResources().getString(com.ellavel.wb.R.string.activity_st_share_manager));
					startActivity(intent);
					Utils.showToast("请先绑定新浪或者腾讯微博，再进行评论");
				} else { // 评论不需要绑定用户名，使用匿名发送评论
					mLoad.setVisibility(View.VISIBLE);
					// The upload does network I/O, so it runs on a new thread and its result comes
					// back through mHandler.
					new Thread() {
						public void run() {
							// 将评论内容上传服务器
							article_comment(mArticleId, "匿名网友", content, mHandler);
						}
					}.start();
				}
			} else { // 用户已绑定使用用户名发送评论
				mLoad.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						// 将评论内容上传服务器
						article_comment(mArticleId, name, content, mHandler);
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the JSON reply to what 1 when code is "1", and to what 2 for any other code or any
	 * exception; obj carries the server msg or an empty string.
	 */
	public void article_comment(String id, String username, String comment,
			Handler mHandler) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "wzpl"));
		param.add(new BasicNameValuePair("id", id));
		param.add(new BasicNameValuePair("name", username));
		param.add(new BasicNameValuePair("content", comment));
		String str = "";
		Message msg = new Message();
		try {
			String json = MySSLSocketFactory.getinfo(Urls.main + "/api_v2.php", param);
			JSONObject jo = new JSONObject(json);
			if (jo.getString("code").equals("1")) {
				str = jo.getString("msg");
				msg.what = 1;
			} else {
				str = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			msg.what = 2;
		}
		msg.obj = str;
		// mHandler was built on the UI thread during construction, so handleMessage runs there
		// even though this is called from a worker thread.
		mHandler.sendMessage(msg);
	}

	/**
	 * Every outcome hides the loading view; only success clears the text and closes the screen, so
	 * after a failure the user can resend.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int action = msg.what;
			mLoad.setVisibility(View.GONE);
			switch (action) {
			case 1:
				mEditText.setText("");
				Utils.showToast("评论成功,待审核");
				finish();
				break;
			case 2:
				Utils.showToast("评论失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取字符串的长度，对双字符（包括汉字）按两位计数
	 * 
	 * @param content
	 * @return 字符串的长度
	 */
	 public static int getCharacterNum(final String content) {
			// Example: "ab中" has length 3 plus 1 counted char, giving 4; null or empty gives 0.
			return null == content || "".equals(content) ? 0 : (content.length() + getChineseNum(content));
	}
		
		/**
		 * 中文算2个字符
		 */
	public static int getChineseNum(String s) {
			int num = 0;
			char[] myChar = s.toCharArray();
			for (int i = 0; i < myChar.length; i++) {
				// A char survives the cast to byte and back only in 0–127 or the top 128 values,
				// so ASCII is not counted while Chinese chars are.
				if ((char) (byte) myChar[i] != myChar[i]) {// 中文
					num++;
				}
			}
			return num;
		}

}
