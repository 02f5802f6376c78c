/*
 * Lets the user pick one of three text sizes, stored under p_text_setting as s, m or b, and
 * previews the choice on a sample TextView. onCreate reads the stored value to choose the
 * highlighted button and the preview size. onClick writes the new value at once and updates the
 * same views.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.bjqnzk.R;
import com.utils.PerfHelper;

public class TextSize extends Activity implements View.OnClickListener {
	ImageView big, middle, samll;
	TextView textview;

	/**
	 * Back closes the screen and consumes the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_st_textsize);
		big = (ImageView) findViewById(R.id.big);
		middle = (ImageView) findViewById(R.id.middle);
		samll = (ImageView) findViewById(R.id.samll);
		big.setOnClickListener(this);
		middle.setOnClickListener(this);
		// Middle is highlighted up front. With no stored value, or one other than s, m or b, it
		// stays highlighted and the preview keeps its layout size.
		middle.setBackgroundResource(R.drawable.middle_h);
		samll.setOnClickListener(this);
		textview = (TextView) findViewById(R.id.text);
		String text = PerfHelper.getStringData("p_text_setting");
		if ("s".equals(text)) {
			big.setBackgroundResource(R.drawable.big_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_h);
			// Sizes are in sp: s is 15, m is 17 and b is 19, the same numbers onClick uses.
			textview.setTextSize(15);
		} else if ("m".equals(text)) {
			big.setBackgroundResource(R.drawable.big_n);
			samll.setBackgroundResource(R.drawable.small_n);
			middle.setBackgroundResource(R.drawable.middle_h);
			textview.setTextSize(17);
		} else if ("b".equals(text)) {
			big.setBackgroundResource(R.drawable.big_h);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_n);
			textview.setTextSize(19);
		}

	}

	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.big) {
			// The choice is saved on the tap itself, with no confirm step, so leaving the screen
			// keeps the last pick.
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundResource(R.drawable.big_h);
			samll.setBackgroundResource(R.drawable.small_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			textview.setTextSize(19);

		} else if (v.getId() == R.id.middle) {
			PerfHelper.setInfo("p_text_setting", "m");
			middle.setBackgroundResource(R.drawable.middle_h);
			big.setBackgroundResource(R.drawable.big_n);
			samll.setBackgroundResource(R.drawable.small_n);
			textview.setTextSize(17);
		} else if (v.getId() == R.id.samll) {
			PerfHelper.setInfo("p_text_setting", "s");
			textview.setTextSize(15);
			big.setBackgroundResource(R.drawable.big_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_h);
		}
	}

}
