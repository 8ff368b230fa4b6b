/*
 * Loads one of three subst lists in the background and broadcasts it as SearchSubstList;
 * mSearchType chooses both the request and the action. substSearch stores the type before execute,
 * so both doInBackground and onPostExecute see it. Type 1 calls loadDemoSubstListData and sends
 * action.notifyDemo. Every other type calls loadMySubstListData with all ten strings, and then
 * type 0 sends action.notifyMysubst while type 2 sends action.notifySubstSelectionSearch.
 */
package com.fenrivel.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;

public class AsyncTaskSubstSelectionSearch extends
		AsyncTask<String, Void, String> {
	private byte mSearchType = 0;// "load mysubst list"

	public void substSearch(String lan, String ver, String uid,
			String pwd, String page, String bid, String btype,
			String sb, String st, byte searchType, String appid) {
		mSearchType = searchType;
		// searchType is kept in the field rather than in params, so appid lands at params[9].
		this.execute(lan, ver, uid, pwd, page, bid, btype, sb, st,
				appid);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = "";
		try {
			if (mSearchType == 1) {// load demo subst list
				// The demo list uses only uid, bid and btype, which sit at positions 2, 5 and 6 of
				// the order given to execute.
				strResult = HttpClientHelper
						.loadDemoSubstListData(params[2],
								params[5], params[6]);
			} else {
				strResult = HttpClientHelper
						.loadMySubstListData(params[0], params[1],
								params[2], params[3], params[4],
								params[5], params[6], params[7],
								params[8], params[9]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Intent intent = null;
		if (mSearchType == 0) {
			intent = new Intent("action.notifyMysubst");
		} else if (mSearchType == 1) {
			intent = new Intent("action.notifyDemo");
		} else if (mSearchType == 2) {
			intent = new Intent("action.notifySubstSelectionSearch");
		}

		intent.putExtra("SearchSubstList", result);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(FenriVelApp.getAppContext());
		localBroadcastManager.sendBroadcast(intent);

	}

}
