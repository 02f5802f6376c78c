/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: only the
 * members the app calls. The menu lies behind the window's content; opening slides the content to
 * the right, and the CanvasTransformer is applied to the menu with the open fraction as it draws.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private View mBehind, mAbove;
	private CanvasTransformer mTransformer;
	private float mPercentOpen;
	private boolean mShowing;

	public interface CanvasTransformer {
		public void transformCanvas(Canvas canvas, float percentOpen);
	}

	public SlidingMenu(Activity activity) {
		super(activity);
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		mTransformer = t;
	}

	/**
	 * The menu leaves 60dp of the content in sight when open.
	 */
	public void setMenu(int res) {
		mBehind = LayoutInflater.from(getContext()).inflate(res, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The gap is fixed at 60dp here, while the library takes it from setBehindOffset.
		lp.rightMargin = (int) (60 * getResources().getDisplayMetrics().density);
		mBehind.setVisibility(INVISIBLE);
		addView(mBehind, 0, lp);
	}

	/**
	 * Moves the window's content above the menu and puts both in the window.
	 */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mAbove = decor.getChildAt(0);
		decor.removeView(mAbove);
		addView(mAbove);
		decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void toggle() {
		slide(!mShowing);
	}

	public void showContent() {
		slide(false);
	}

	/**
	 * The menu only moves through toggle and showContent here, while the library also opens it by
	 * a swipe.
	 */
	private void slide(boolean show) {
		mShowing = show;
		mBehind.setVisibility(VISIBLE);
		ValueAnimator a = ValueAnimator.ofFloat(mPercentOpen, show ? 1f : 0f);
		a.setDuration(250);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator v) {
				mPercentOpen = (Float) v.getAnimatedValue();
				mAbove.setTranslationX(mPercentOpen * mBehind.getWidth());
				mBehind.setVisibility(mPercentOpen == 0f ? INVISIBLE : VISIBLE);
				invalidate();
			}
		});
		a.start();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child != mBehind || mTransformer == null)
			return super.drawChild(canvas, child, drawingTime);
		canvas.save();
		mTransformer.transformCanvas(canvas, mPercentOpen);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return more;
	}
}
