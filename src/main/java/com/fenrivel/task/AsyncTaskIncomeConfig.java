/*
 * Loads income-calculation configuration for a base name in the background and broadcasts the raw
 * reply on action.notifyIncomeCalculator, tagged with this class's simple name as TaskName.
 */
package com.fenrivel.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

/**
 * 功能描述：收益计算配置数据
 */
public class AsyncTaskIncomeConfig extends AsyncTask<String, Void, String>{
	public void loadIncomeConfig(String baseName){
		int androidVersion = FenriVelCommon.GetAndroidSDKVersion();
		if (androidVersion < 11) {
			this.execute(baseName);
		} else {
			// On API 11 and above the task runs on the shared thread pool instead of the default
			// executor.
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,	baseName);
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
			// Any exception is swallowed without logging, so receivers get the text "null" in
			// IncomeCalculator and must check for it themselves.
			reString = HttpClientHelper.loadIncomeConfig(args[0]);
		} catch (Exception e) {         
			
		}
		return reString;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// 通知系统内容已更新
		Intent intent = new Intent("action.notifyIncomeCalculator");
		intent.putExtra("TaskName", AsyncTaskIncomeConfig.class.getSimpleName());
		intent.putExtra("IncomeCalculator", result);
		LocalBroadcastManager.getInstance(FenriVelApp.getAppContext())
		.sendBroadcast(intent);
	}
}
