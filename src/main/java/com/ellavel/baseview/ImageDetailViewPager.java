/*
 * Extends ViewPager so gestures anywhere over the pages reach one listener. Every touch event is
 * first fed to a GestureDetector, whose single tap, double tap and long press are passed on when a
 * listener is set, and is then dispatched normally, so paging still works. OnArticleOptions is the
 * contract for a host screen that receives the shown item and actions.
 */
package com.ellavel.baseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ellavel.entity.Listitem;

/**
 * A ViewPager that reports taps, double taps and long presses to its OnViewListener.
 */
public class ImageDetailViewPager extends ViewPager {
	private OnViewListener mListener;
	private GestureDetector mDetector;

	public interface OnViewListener {
		public void onSingleTapConfirmed();

		public void onDoubleTap();

		public void onLongPress();

		public void onLeftOption(boolean showable);

		public void onRightOption(boolean showable);
	}

	public interface OnArticleOptions {
		public void onInitData(Listitem item);

		public void onThings(int action);
	}

	public ImageDetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null)
					mListener.onSingleTapConfirmed();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mListener != null)
					mListener.onDoubleTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null)
					mListener.onLongPress();
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only watches; the event is dispatched to children and paging whatever it
		// detects.
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void setOnViewListener(OnViewListener listener) {
		mListener = listener;
	}
}
