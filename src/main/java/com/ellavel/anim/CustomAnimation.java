package com.ellavel.anim;

import android.os.Bundle;
import android.view.View;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.bjqnzk.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * An activity with a sliding menu (menu_frame) behind its content, drawn through the given
 * transformer while it opens; things(View) opens and closes it.
 */
public abstract class CustomAnimation extends BaseActivity {
	private int mTitleRes;
	private SlidingMenu.CanvasTransformer mTransformer;
	private SlidingMenu mSlidingMenu;

	public CustomAnimation(int titleRes, SlidingMenu.CanvasTransformer transformer) {
		mTitleRes = titleRes;
		mTransformer = transformer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);
		// The menu is only built here, so getSlidingMenu returns null and things must not be
		// called before onCreate.
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMenu(R.layout.menu_frame);
		mSlidingMenu.setBehindCanvasTransformer(mTransformer);
		mSlidingMenu.attachToActivity(this);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void things(View v) {
		// Opens the menu when it is closed and closes it when it is open.
		mSlidingMenu.toggle();
	}
}
