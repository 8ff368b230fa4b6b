/*
 * Runs a hot-spot station search by name and alias off the main thread and broadcasts the raw
 * reply on action.notifySubstSearch.
 */
package com.fenrivel.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;

/**
 * 功能描述：热点搜索
 */
public class AsyncTaskHotSubst extends AsyncTask<String, Void, String>{
	public void hotSubst(String substName, String substAlias){
		// Uses the default executor, without the API-level branch the other tasks use.
		this.execute(substName, substAlias);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(String... args) {
		// An exception leaves this empty string, and it is still broadcast.
		String reString = "";
		try {
			reString = HttpClientHelper.hotSubst(args[0], args[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reString;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		Intent intent = new Intent("action.notifySubstSearch");
		// Tags the reply with this class's simple name so receivers of the shared action can tell
		// which task sent it.
		intent.putExtra("TaskName", AsyncTaskHotSubst.class.getSimpleName());
		intent.putExtra("SearchHotSubstList", result);
		LocalBroadcastManager.getInstance(FenriVelApp.getAppContext())
				.sendBroadcast(intent);
	}
}
