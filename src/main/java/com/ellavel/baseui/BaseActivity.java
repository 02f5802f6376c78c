package com.ellavel.baseui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens whose layout buttons call things(View) through android:onClick.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Receives the view that was tapped, from each layout button wired to it.
	 */
	public abstract void things(View v);
}
