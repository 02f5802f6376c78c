/*
 * Shows the help_text resource in a padded 16 sp text view, with no layout file.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * How the app's menus and gestures work.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setPadding(40, 40, 40, 40);
		tv.setTextSize(16);
		tv.setText(com.ellavel.bjqnzk.R.string.help_text);
		setContentView(tv);
	}
}
