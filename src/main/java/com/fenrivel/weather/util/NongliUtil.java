/*
 * Works out the day of the lunar month by counting whole mean synodic months from the reference
 * new moon. The constructor finds the last new moon before the end of the given day in UTC+8 and
 * counts days from it; getDay returns the result.
 */
package com.fenrivel.weather.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 农历日期：由平均朔望月推算给定公历日期是农历月的第几天（初一为1）。
 * 以2000-01-06 18:14 UTC的朔为起点，按北京时间(UTC+8)取朔日；与实际朔时刻最多相差半天，
 * 极少数日子会差一天。
 */
public class NongliUtil {
	/** 平均朔望月（天） */
	private static final double SYNODIC_MONTH = 29.530588853;
	/** 2000-01-06 18:14 UTC 的朔（毫秒） */
	private static final long NEW_MOON_2000 = 947182440000L;
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
	private static final long CHINA_OFFSET = 8 * 60 * 60 * 1000L;

	private int day;

	public NongliUtil(Calendar calendar) {
		// 取给定日历的年月日作为北京时间的当天
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		long epochDay = utc.getTimeInMillis() / DAY_MILLIS;
		// 当天结束（北京时间24点）前最近的一次朔
		long dayEnd = (epochDay + 1) * DAY_MILLIS - CHINA_OFFSET;
		double monthMillis = SYNODIC_MONTH * DAY_MILLIS;
		// Math.floor, not a cast, so dates before the reference give a negative k.
		long k = (long) Math.floor((dayEnd - NEW_MOON_2000) / monthMillis);
		long newMoon = NEW_MOON_2000 + (long) (k * monthMillis);
		// floor on a double keeps negative times on the right day, where long division would round
		// toward zero.
		long newMoonDay = (long) Math.floor((double) (newMoon + CHINA_OFFSET) / DAY_MILLIS);
		day = (int) (epochDay - newMoonDay + 1);
	}

	/** 农历日，1..30 */
	public int getDay() {
		return day;
	}
}
