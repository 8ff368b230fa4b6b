/*
 * Runs the fuzzy subst search in the background, sending its five arguments to
 * HttpClientHelper.searchSubstByName, and broadcasts the reply under action.notifySubstSearch.
 * Alongside SearchSubstList, the intent carries this class's simple name in TaskName, which keeps
 * these results apart from the action.notifySubst searches.
 */
package com.fenrivel.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;

public class AsyncTaskSearchSubstFuzzy extends
		AsyncTask<String, Void, String> {

	public void substSearch(String userCount, String userType,
			String startTime, String endTime, String searchInfo) {
		// Argument order matters, because doInBackground reads params[0] to params[4] by position.
		this.execute(userCount, userType, startTime, endTime,
				searchInfo);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = "";
		try {
			strResult = HttpClientHelper.searchSubstByName(
					params[0], params[1], params[2], params[3],
					params[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Intent intent = new Intent("action.notifySubstSearch");
		intent.putExtra("TaskName",
				AsyncTaskSearchSubstFuzzy.class.getSimpleName());
		intent.putExtra("SearchSubstList", result);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(FenriVelApp.getAppContext());
		localBroadcastManager.sendBroadcast(intent);
	}

}
