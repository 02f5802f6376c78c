/*
 * Shows the app name and the installed version name in a padded text view.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setPadding(40, 40, 40, 40);
		tv.setTextSize(18);
		try {
			tv.setText(getString(com.ellavel.bjqnzk.R.string.app_name) + "\n版本 "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			tv.setText(com.ellavel.bjqnzk.R.string.app_name);
		}
		setContentView(tv);
	}
}
