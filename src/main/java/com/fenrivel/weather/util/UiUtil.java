/*
 * Screen metrics and weather-to-scene helpers. Display metrics are fetched once and shared by the
 * density and size getters, getAspect_ratio evaluates a quadratic in the height/width ratio, and
 * isDay checks the current time against today's sunrise and sunset times. getSceneIdByWeatherId
 * turns a weather code plus day or night into the scene id that AnimationUtil loads.
 */
package com.fenrivel.weather.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Calendar;

public class UiUtil {
	/**
	 * Fetched on the first getter call from whichever context is passed; contexts in later calls
	 * are ignored.
	 */
	private static DisplayMetrics mDisplayMetrics;

	public static float getDensity(Context context) {
		if (mDisplayMetrics == null) {
			mDisplayMetrics = context.getResources().getDisplayMetrics();
		}
		return mDisplayMetrics.density;
	}

	/** 获取屏幕像素宽度 */
	public static int getScreenWidthPixels(Context context) {
		if (mDisplayMetrics == null) {
			mDisplayMetrics = context.getResources().getDisplayMetrics();
		}
		return mDisplayMetrics.widthPixels;
	}

	/** 获取屏幕像素高度 */
	public static int getScreenHeightPixels(Context context) {
		if (mDisplayMetrics == null) {
			mDisplayMetrics = context.getResources().getDisplayMetrics();
		}
		return mDisplayMetrics.heightPixels;
	}

	public static float getAspect_ratio(Context context) {
		// Quadratic in height/width: a 1080x1920 screen gives r about 1.778 and a result about 1.0
		// (-40.98 + 76.19 - 34.21).
		float ratio = (float) getScreenHeightPixels(context) / getScreenWidthPixels(context);

		float a = -12.9653f;
		float b = 42.8559f;
		float c = -34.2119f;
		return a * ratio * ratio + ratio * b + c;
	}

	/**
	 * 用于判断当前时间是否是白天，如果当前时间在日出和日落之间，就认为是白天
	 * 
	 * @param sunrise
	 *            日出时间的毫秒数
	 * @param sunset
	 *            日落时间的毫秒数
	 * @return true表示白天，false表示黑夜
	 */
	public static boolean isDay(long sunrise, long sunset) {
		boolean flag = true;
		try {
			Calendar today = Calendar.getInstance();
			int year_ = today.get(Calendar.YEAR);
			int month_ = today.get(Calendar.MONTH);
			int day_ = today.get(Calendar.DAY_OF_MONTH);
			Calendar fromDate = Calendar.getInstance();
			fromDate.setTimeInMillis(sunrise);
			// Only the time of day of sunrise and sunset counts: their date fields are replaced
			// with today's, so values taken on another day still work.
			fromDate.set(Calendar.YEAR, year_);
			fromDate.set(Calendar.MONTH, month_);
			fromDate.set(Calendar.DAY_OF_MONTH, day_);
			Calendar toDate = Calendar.getInstance();
			toDate.setTimeInMillis(sunset);
			toDate.set(Calendar.YEAR, year_);
			toDate.set(Calendar.MONTH, month_);
			toDate.set(Calendar.DAY_OF_MONTH, day_);
			// Both comparisons are strict, so exactly at sunrise or sunset counts as night; with
			// 06:00 and 18:30, noon gives true.
			flag = today.after(fromDate) && today.before(toDate);
		} catch (Exception e) {
			// Any exception falls back to day.
			flag = true;
		}
		return flag;
	}

	/**
	 * 很据天气ID号得到对应的SceneId
	 */
	public static int getSceneIdByWeatherId(int weatherId, boolean isDay) {
		// Unlisted codes give 1 by day and 2 by night; 305 at night gives 14, and 104 gives 5
		// whatever isDay is.
		int SceneId = 2;
		switch (weatherId) {
		case 100:
			SceneId = isDay ? 1 : 2;
			break;
		case 101:
		case 102:
		case 103:
			SceneId = isDay ? 3 : 4;
			break;
		case 104:
			SceneId = 5;
			break;
		case 200:
		case 201:
		case 202:
		case 203:
		case 204:
		case 205:
		case 206:
		case 207:
		case 208:
		case 209:
		case 210:
		case 211:
		case 212:
		case 213:
			SceneId = isDay ? 1 : 2;
			break;
		case 300:
		case 301:
			SceneId = isDay ? 6 : 7;
			break;
		case 302:
		case 303:
			SceneId = 8;
			break;
		case 304:
			SceneId = isDay ? 9 : 10;
			break;
		case 305:
			SceneId = isDay ? 13 : 14;
			break;
		case 306:
			SceneId = isDay ? 15 : 16;
			break;
		case 307:
			SceneId = isDay ? 17 : 18;
			break;
		case 308:
		case 309:
			SceneId = isDay ? 13 : 14;
			break;
		case 310:
		case 311:
		case 312:
			SceneId = isDay ? 17 : 18;
			break;
		case 313:
			SceneId = isDay ? 29 : 30;
			break;
		case 400:
			SceneId = isDay ? 21 : 22;
			break;
		case 401:
			SceneId = isDay ? 23 : 24;
			break;
		case 402:
		case 403:
			SceneId = isDay ? 25 : 26;
			break;
		case 404:
		case 405:
		case 406:
			SceneId = isDay ? 11 : 12;
			break;
		case 407:
			SceneId = isDay ? 19 : 20;
			break;
		case 500:
		case 501:
			SceneId = isDay ? 27 : 28;
			break;
		case 502:
			SceneId = 32;
			break;
		case 503:
		case 504:
			SceneId = 31;
			break;
		case 506:
		case 507:
		case 508:
			SceneId = 31;
			break;
		default:
			SceneId = isDay ? 1 : 2;
			break;
		}
		return SceneId;
	}
}
