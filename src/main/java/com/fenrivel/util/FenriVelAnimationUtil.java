/*
 * Two horizontal slide animations for a view, one moving it out to the right and one bringing it
 * back. Both use the same duration argument and leave the vertical position unchanged.
 */
package com.fenrivel.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class FenriVelAnimationUtil {

	/**
	 * 从原位置移出到右侧
	 */
	public static Animation moveToViewRight(long durationMillis) {
		// RELATIVE_TO_SELF 1.0f is one full width of the view, so a 300px-wide view slides 300px
		// right.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(durationMillis);
		return animation;
	}

	/**
	 * 从右侧移入到原位置
	 */
	public static Animation moveToViewLocation(long durationMillis) {
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(durationMillis);
		return animation;
	}
}
