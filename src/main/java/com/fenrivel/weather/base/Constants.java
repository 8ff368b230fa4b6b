/*
 * Holds the external-storage directory path under which static background images are saved.
 */
package com.fenrivel.weather.base;

import android.os.Environment;

public final class Constants {

	/**
	 * bg save path
	 */
	public static final String WEATHER_STATIC_BG_SAVE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/moji/staticbg/";

	public static class TencentMircoBlogUtil {
	}

}
