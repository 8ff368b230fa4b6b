/*
 * Fetches weather for the current station's district and publishes it. loadCityWeather trims the
 * district name stored in FenriVelApp, and the background step queries the weather service with
 * it. onPostExecute hands the reply to WeatherData.parse, marks cityWeatherInited and broadcasts
 * action.notifyWeather when parsing succeeds. It depends on AsyncTaskCityName having stored the
 * district first.
 */
package com.fenrivel.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;
import com.fenrivel.weather.util.WeatherData;

/**
 * 功能描述：异步加载城市天气
 */
public class AsyncTaskCityWeather extends AsyncTask<String, Void, String> {
	public void loadCityWeather() {
		if (FenriVelApp.getmCurSubstDistrict() != null
				&& !"".equals(FenriVelApp.getmCurSubstDistrict())) {
			String cityName = FenriVelApp.getmCurSubstDistrict();
			// replace drops every 市 in the name, not only a trailing one; 县 is dropped only when
			// the name is longer than two characters, so a three-character county name becomes two
			// characters while a two-character one stays whole.
			if (cityName.contains("市")) {
				cityName = cityName.replace("市", "");
			} else if (cityName.contains("县")) {// 鄄城县
				if (cityName.length() > 2) {
					cityName = cityName.replace("县", "");
				}
			}
			int androidVersion = FenriVelCommon.GetAndroidSDKVersion();
			if (androidVersion < 11) {
				this.execute(cityName);
			} else {
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						cityName);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {
		String reString = "null";
		try {
			// query weather of the city
			reString = HttpClientHelper.loadCityWeather(args[0]);
			Log.d("AsyncTaskCityWeather", "获取城市天气--开始");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("AsyncTaskCityWeather", result);
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				Log.d("AsyncTaskCityWeather", "获取城市天气--结束");

				boolean bSuccess = WeatherData.parse(result);
				// Set even when parsing fails, so it records that an attempt finished rather than
				// that data is available.
				FenriVelApp.cityWeatherInited = true;
				if (bSuccess) {
					// 通知系统刷新当前城市天气
					Intent intent = new Intent("action.notifyWeather");
					LocalBroadcastManager.getInstance(FenriVelApp.getAppContext())
							.sendBroadcast(intent);
				}
				
			} catch (Exception x) {
				System.out.println(x.getMessage());
			}
		}
	}
}
