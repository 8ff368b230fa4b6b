/*
 * Static helpers for actor drawing: degree-based trigonometry, a scaled and rotated bitmap built
 * from a drawable resource for an Actor, and integer clamping.
 */
package com.fenrivel.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.fenrivel.weather.base.Actor;

public final class ActorUtil {
	public ActorUtil() {}
	
	/**
	 * Converts degrees to radians first, so cos(60) gives about 0.5 and sin(90) about 1.0.
	 */
	public static double cos(int angle) {
		return Math.cos(angle * Math.PI / 180);
	}
	
	public static double sin(int angle) {
		return Math.sin(angle * Math.PI / 180);
	}
	
	/**
	 * Returns null for a null actor; scaling applies only when both factors are nonzero, and
	 * rotation uses the negated angle.
	 */
	public static Bitmap getBitmap(Context context, Actor actor, int resId) {
		// 获得图片的bitmap
		if (actor == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		
		float scaleX = actor.getScaleX();
		float scaleY = actor.getScaleY();
		if (scaleX != 0 && scaleY != 0) {
			matrix.setScale(scaleX, scaleY); // 长和宽放大缩小的比例
		}
		
		int anagle = actor.getAnagle();
		if (anagle != 0) {
			matrix.postRotate(-anagle);
		}
		
		Bitmap specifiedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return specifiedBitmap;
	}
	
	/**
	 * Clamps a into [c, b] when c <= b: compare(300, 255, 0) gives 255, compare(-4, 255, 0) gives
	 * 0.
	 */
	public static int compare(int a, int b, int c) {
		if (a > b) {
			return b;
		}
		else if (a < c) {
			return c;
		}
		return a;
	}
	
	/**
	 * Clamps to 0..255, e.g. 300 gives 255 and -5 gives 0.
	 */
	public static int getAlaph(int alpha) {
		int a = 255;
		if (alpha > 255) {
			a = 255;
		} else if (alpha < 0) {
			a = 0;
		}
		else {
			a = alpha;
		}
		return a;
	}
}
