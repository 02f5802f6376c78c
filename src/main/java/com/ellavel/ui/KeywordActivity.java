/*
 * Puts the keyword in the title bar and shows a list fragment built from it with the part type
 * "keyword".
 */
package com.ellavel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.bjqnzk.R;
import com.ellavel.sliding.fragments.RedianListFragment;

/**
 * The articles with one keyword, given in the extra "parttpye".
 */
public class KeywordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_keyword);
		String keyword = getIntent().getStringExtra("parttpye");
		((TextView) findViewById(R.id.title_title)).setText(keyword);
		// After recreation the fragment manager restores the earlier fragment, so adding one only
		// on a fresh start avoids a second copy.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.part_content, RedianListFragment.newInstance(keyword, "keyword")).commit();
	}

	/**
	 * Only the back button is handled.
	 */
	@Override
	public void things(View v) {
		if (v.getId() == R.id.title_back)
			finish();
	}
}
