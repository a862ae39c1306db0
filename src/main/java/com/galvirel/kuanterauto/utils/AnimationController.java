/*
 * Fades a view in or out with an alpha animation that has a given duration and start delay.
 */
package com.galvirel.kuanterauto.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 控件渐显/渐隐
 */
public class AnimationController {

	public void fadeIn(View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		// The view is made visible before the animation starts; otherwise a GONE or INVISIBLE view
		// would show nothing while fading in.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}

	/**
	 * 渐隐结束后控件为GONE
	 */
	public void fadeOut(final View view, long durationMillis, long delayMillis) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(durationMillis);
		animation.setStartOffset(delayMillis);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The alpha is not kept after the animation ends, so without this the view would
				// snap back to full opacity.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}
}
