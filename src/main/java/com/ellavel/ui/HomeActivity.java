/*
 * Converts dp to px and rounds: 3 dp at density 1.5 gives 4.5, plus 0.5, truncated to 5.
 */
package com.ellavel.ui;

import android.content.Context;

public class HomeActivity {

	/**
	 * dp to px, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
