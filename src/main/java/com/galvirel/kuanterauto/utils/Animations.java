/*
 * Builds translate animations for views.
 */
package com.galvirel.kuanterauto.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Animations {

	Context context;

	public Animations(Context context) {
		this.context = context;
	}

	/**
	 * 从右侧滑入
	 */
	public Animation t_Animation() {
		// Slides the view from one full width to its right (x goes from 1.0 to 0 of its own width)
		// into its place, with y unchanged, over 300 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(300);
		return animation;
	}
}
