/*
 * Performs the subst search keyed by a city id on a background thread and posts the reply to local
 * receivers of action.notifySubst under SearchSubstList. The six arguments of substSearch reach
 * HttpClientHelper.searchSubstByCity in the same order; a failed request is logged and broadcast
 * as an empty string.
 */
package com.fenrivel.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;

public class AsyncTaskSearchSubstByCity extends
		AsyncTask<String, Void, String> {

	public void substSearch(String cityId, String userType,
			String startTime, String endTime, String userId,
			String searchStatus) {
		// Uses the default executor, so from API 11 on this waits behind other tasks started with
		// plain execute().
		this.execute(cityId, userType, startTime, endTime, userId,
				searchStatus);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = "";
		try {
			strResult = HttpClientHelper.searchSubstByCity(
					params[0], params[1], params[2], params[3],
					params[4], params[5]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Intent intent = new Intent("action.notifySubst");
		intent.putExtra("SearchSubstList", result);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(FenriVelApp.getAppContext());
		localBroadcastManager.sendBroadcast(intent);

	}
}
