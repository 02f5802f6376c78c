package com.ellavel.zoom;

import android.content.Context;
import android.widget.ImageView;

/**
 * The view of one picture in the picture viewer, fitted to the page.
 */
public class GestureImageView extends ImageView {

	/**
	 * Told the index of the picture that the viewer moved to.
	 */
	public interface OnPageChangeCallback {
		public void changeIndex(int index);
	}

	public GestureImageView(Context context) {
		super(context);
		// FIT_CENTER keeps the aspect ratio and shows the whole picture in the page.
		setScaleType(ScaleType.FIT_CENTER);
	}
}
