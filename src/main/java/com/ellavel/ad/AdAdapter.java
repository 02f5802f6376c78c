package com.ellavel.ad;

import android.view.View;

/**
 * A list that can show an ad row.
 */
public interface AdAdapter {
	/**
	 * The view to show in the ad row.
	 */
	public void setAdview(View adview);

	public void remove();
}
