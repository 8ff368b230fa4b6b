/*
 * Fetches data for a latitude and longitude off the UI thread through HttpClientHelper.loadNASA
 * and broadcasts the returned text locally under action.notifyIncomeCalculator. Callers use
 * loadData, which picks the executor by SDK version. onPostExecute runs on the UI thread and tags
 * the intent with this class's simple name in TaskName, so receivers can tell this sender apart.
 */
package com.fenrivel.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class AsyncTaskLoadNASAData extends
		AsyncTask<String, Void, String> {

	public void loadData(String latitude, String longtitude) {
		// From API 11 on, execute() runs tasks one at a time, so the thread pool executor lets
		// this load run beside other tasks.
		if (FenriVelCommon.GetAndroidSDKVersion() < 11) {
			this.execute(latitude, longtitude);
		} else {
			this.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					latitude, longtitude);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = "";
		// Any exception leaves the result empty, and the empty string is still broadcast.
		try {
			strResult = HttpClientHelper.loadNASA(params[0],
					params[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Intent intent = new Intent("action.notifyIncomeCalculator");
		intent.putExtra("TaskName",
				AsyncTaskLoadNASAData.class.getSimpleName());
		intent.putExtra("IncomeCalculator", result);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(FenriVelApp.getAppContext());
		localBroadcastManager.sendBroadcast(intent);
	}

}
