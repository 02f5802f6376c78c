package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The title bar that the screens' layouts put at the top.
 */
public class Titles extends RelativeLayout {

	public Titles(Context context, AttributeSet attrs) {
		// No behaviour of its own; its children come from the layout.
		super(context, attrs);
	}
}
