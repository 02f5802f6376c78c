/*
 * Supplies a sliding-menu canvas transform, labelled by R.string.anim_slide, that slides the menu
 * up from below as it opens, easing out along a cubic curve.
 */
package com.ellavel.anim;

import android.graphics.Canvas;
import android.view.animation.Interpolator;

import com.ellavel.bjqnzk.R;
import com.slidingmenu.lib.SlidingMenu;

public class CustomSlideAnimation extends CustomAnimation {

	private static Interpolator interp = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			// Computes (t-1)^3+1, so 0 maps to 0, 1 to 1 and 0.5 to 0.875, leaving 12.5% of the
			// height offset halfway.
			t -= 1.0f;
			return t * t * t + 1.0f;
		}
	};

	public CustomSlideAnimation() {
		super(R.string.anim_slide, new SlidingMenu.CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				float interpolatedRatio = interp.getInterpolation(percentOpen);
				float scale = 1 - interpolatedRatio;
				canvas.translate(0, canvas.getHeight() * scale);
			}
		});
	}
}
