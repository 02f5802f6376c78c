/*
 * Lists the sharing accounts named in a string array as rows, each showing whether it is bound and
 * offering a button to bind or unbind. init builds the rows from stored preference data and runs
 * on create and again on every resume, so the list reflects changes made on the bind screen. A
 * button press reaches things. It either starts unbinding through WeiboShareDao, whose outcome
 * arrives at handler and triggers another init, or opens the bind screen through an intent action.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.bjqnzk.R;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

public class ST_ShareManager extends Activity {
	LinearLayout manager_bangding_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_manager);
		manager_bangding_title = (LinearLayout) findViewById(R.id.manager_content);
		init();

	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}

	/**
	 * Clears and refills the list; without removeAllViews each call would append duplicate rows.
	 * Types starting with "wx", and mail ("yj"), get no row.
	 */
	public void init() {
		manager_bangding_title.removeAllViews();
		String[] shareArray = getResources().getStringArray(com.ellavel.wb.R.array.article_wb_list_name_sa);
		int length = shareArray.length;
		int targetlength = length;
		for (int i = 0; i < length; i++) {
			String type = shareArray[i];
			// This first pass only lowers targetlength; the second loop lowers it further and uses
			// it to decide which rows get a separator below them.
			if (type.startsWith("wx") || "yj".equals(type)) {
				targetlength--;
			}
		}
		for (int i = 0; i < length; i++) {
			String type = shareArray[i];
			if (type.startsWith("wx") || "yj".equals(type)) {
				targetlength--;
				continue;
			}
			// Inflated with a null parent, so the row only becomes visible through the addView
			// call below.
			View itemview = LayoutInflater.from(this).inflate(R.layout.listitem_share, null);
			ImageView iv = (ImageView) itemview.findViewById(R.id.manager_icon);
			TextView titletv = (TextView) itemview.findViewById(R.id.manager_title);
			TextView nametv = (TextView) itemview.findViewById(R.id.manager_name);
			TextView btn = (TextView) itemview.findViewById(R.id.manager_btn);
			manager_bangding_title.addView(itemview);
			if (i != targetlength - 1) {
				View v = new View(this);
				v.setBackgroundColor(Color.GRAY);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
				v.setLayoutParams(llp);
				manager_bangding_title.addView(v);
			}

			// The type stored as the tag is what things reads back to build preference keys and
			// the bind URL.
			btn.setTag(type);
			if ("sina".equals(type)) {
				titletv.setText("新浪微博");
				iv.setImageResource(R.drawable.icon_sina);
			} else if ("qq".equals(type)) {
				titletv.setText("腾讯微博");
				iv.setImageResource(R.drawable.icon_qq);
			} else if ("renren".equals(type)) {
				titletv.setText("人人网");
			} else if ("kaixin".equals(type)) {
				titletv.setText("开心网");
			}
			// Keys are a prefix plus the type, so for type qq the bound flag is read from
			// p_share_state_settingqq. A bound row shows the stored name and loads the stored
			// image path with /120 appended; an unbound row clears the name.
			if (PerfHelper.getBooleanData("p_share_state_setting" + type)) {
				btn.setBackgroundResource(R.drawable.bind_binded);
				nametv.setText(PerfHelper.getStringData("p_share_name_setting" + type));
				ShareApplication.mImageWorker.loadImage(PerfHelper.getStringData("p_share_user_image_setting" + type)
						+ "/120", iv);
			} else {
				nametv.setText("");
				btn.setBackgroundResource(R.drawable.bind_bind);
			}
		}
	}

	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:

			finish();

			break;

		default:
			// A bound account is unbound here; an unbound one opens the bind screen instead.
			if (PerfHelper.getBooleanData("p_share_state_setting" + v.getTag())) {
				WeiboShareDao.bind_unbinded(v.getTag().toString(), handler);
			} else {
				// For type sina the m_mainurl extra is this URL with &sname=sina appended, and
				// sina also goes into the sname extra.
				String pushbind = "http://push.cms.newsapp.example/wb/bind_v2.php?pid=" + FinalVariable.pid
						+ "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting");
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", pushbind + "&sname=" + v.getTag().toString());
				intent.putExtra("sname", v.getTag().toString());
				// The target screen is chosen by an action string read from resources, not by
				// class.
				intent.setAction(getResources().getString(com.ellavel.dao.R.string.activity_share_bind));
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Code 10000 rebuilds the rows so the button shows the unbound state, then toasts that
	 * unbinding worked. Code 10002 only toasts that it failed, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				init();
				Utils.showToast("解除绑定成功");
				break;
			case 10002:
				Utils.showToast("解除绑定失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
