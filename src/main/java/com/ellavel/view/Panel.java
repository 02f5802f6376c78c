/*
 * Vertical layout whose first child toggles the second: the content starts hidden after inflation,
 * and each tap on the handle flips it and then tells the optional listener.
 */
package com.ellavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical panel whose first child is the handle and second the content; the handle opens and
 * closes the content.
 */
public class Panel extends LinearLayout {
	private OnPanelListener mListener;

	public interface OnPanelListener {
		public void onPanelOpened(Panel panel);

		public void onPanelClosed(Panel panel);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must give at least two children; with fewer, this is null and the next line
		// throws.
		final View content = getChildAt(1);
		content.setVisibility(GONE);
		getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE, including INVISIBLE, counts as closed, so the tap
				// opens the content.
				boolean open = content.getVisibility() != VISIBLE;
				content.setVisibility(open ? VISIBLE : GONE);
				if (mListener != null) {
					if (open)
						mListener.onPanelOpened(Panel.this);
					else
						mListener.onPanelClosed(Panel.this);
				}
			}
		});
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		mListener = onPanelListener;
	}
}
