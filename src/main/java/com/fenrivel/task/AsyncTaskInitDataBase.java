/*
 * Creates the app's local database tables in the background and logs when that fails. initDataBase
 * stores the context the helper needs before starting the task. The outcome travels as the quoted
 * word success or fail.
 */
package com.fenrivel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenrivel.database.DataBaseClientHelper;
import com.fenrivel.util.FenriVelCommon;

/**
 * 功能描述：异步初始化数据库
 */
public class AsyncTaskInitDataBase extends AsyncTask<String, Void, String> {
	Context mContext;
	
	public void initDataBase(Context context){
		this.mContext = context;
		
		int androidVersion = FenriVelCommon.GetAndroidSDKVersion();
		if (androidVersion < 11) {
			this.execute();
		} else {
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {
		String result = "\"fail\"";
		DataBaseClientHelper dbHelper = null;
		try {
			// Database file myDataBase.db3 at version 1; the context must be set by initDataBase
			// before this runs.
			dbHelper = new DataBaseClientHelper(mContext, "myDataBase.db3", 1);
			dbHelper.createTables(dbHelper.getReadableDatabase());
			result = "\"success\"";
		} catch (Exception e) {
		} finally {
			// The helper is closed whether or not table creation threw, and a failure leaves the
			// result as fail.
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		//若初始化数据库失败，输出日志
		if(result.equals("\"fail\"")){
			Log.d(TAG, "初始化数据库失败！");
		}
	}

	public static String TAG = AsyncTaskInitDataBase.class.getSimpleName();
}
