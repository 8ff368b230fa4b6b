/*
 * Resolves the city of the current station from its stored longitude and latitude in the
 * background, then publishes the result. loadCityName reads the coordinates from FenriVelApp, and
 * doInBackground sends them to the reverse-geocoding HTTP call. onPostExecute parses the reply
 * into province, city and district and stores them back in FenriVelApp. It then broadcasts
 * action.notifyCity and starts AsyncTaskCityWeather, which reads the district just stored.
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

/**
 * 功能描述：异步加载电站所在城市
 */
public class AsyncTaskCityName extends AsyncTask<String, Void, String> {
	public void loadCityName() {
		Double lng = FenriVelApp.getmCurSubstLng();
		Double lat = FenriVelApp.getmCurSubstLat();
		// Without both coordinates the task is never started, so no broadcast or weather lookup
		// follows.
		if (lng != null && lat != null) {
			int androidVersion = FenriVelCommon.GetAndroidSDKVersion();
			// executeOnExecutor exists only from API 11, so older devices fall back to execute.
			if (androidVersion < 11) {
				this.execute(Double.toString(lng), Double.toString(lat));
			} else {
				this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						Double.toString(lng), Double.toString(lat));
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {
		// On failure the literal text "null" is returned; it lacks the marker checked in
		// onPostExecute, so nothing is updated.
		String reString = "null";
		try {
			// query lng、lat city name of current substId
			reString = HttpClientHelper.loadCityNameByLatLng(args[0], args[1]);
			Log.d("AsyncTaskCityName", "获取电站城市--开始");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("AsyncTaskCityName", result);
		if (result != null && !TextUtils.isEmpty(result)) {
			if (result.contains("renderReverse&&renderReverse")) {
				try {
					Log.d("AsyncTaskCityName", "获取电站城市--结束");
					String[] province = { "" };
					String[] cityName = { "" };
					String[] districtName = { "" };
					FenriVelCommon.getCityNameFormJson(result, province,
							cityName, districtName);
					FenriVelApp.setmCurSubstProvince(province[0]);
					FenriVelApp.setmCurSubstCity(cityName[0]);
					FenriVelApp.setmCurSubstDistrict(districtName[0]);

					// 通知系统刷新当前电站对应的城市名称
					Intent intent = new Intent("action.notifyCity");
					LocalBroadcastManager.getInstance(FenriVelApp.getAppContext())
							.sendBroadcast(intent);

					//获取电站城市所在的天气
					new AsyncTaskCityWeather().loadCityWeather();
				} catch (Exception x) {
					System.out.println(x.getMessage());
				}
			}
		}
	}
}
