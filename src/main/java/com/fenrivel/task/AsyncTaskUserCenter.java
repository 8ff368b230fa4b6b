/*
 * Fetches a user's profile in the background and copies score, nickname and, when present,
 * imageurl from the JSON reply into FenriVelApp. obtainUserInfo turns the numeric id into the
 * single string parameter for HttpClientHelper.obtainUserInfo. onPostExecute runs on the UI thread
 * and returns without changes on an empty reply or the literal "null".
 */
package com.fenrivel.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;

import org.json.JSONException;
import org.json.JSONObject;

class AsyncTaskUserCenter extends AsyncTask<String, Void, String> {

	public void obtainUserInfo(int uid) {
		this.execute(Integer.toString(uid));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = "";
		try {
			strResult = HttpClientHelper.obtainUserInfo(params[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result.equals("null") || result.equals("")
				|| result == null || TextUtils.isEmpty(result)
				|| result.equals("null")) {
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString throws if score or nickname is missing. The exception is caught below, and
			// a score already set before a missing nickname stays set.
			FenriVelApp.setScore(jsonObject.getString("score"));
			FenriVelApp.setNickName(jsonObject.getString("nickname"));
			
			// imageurl is optional, so an absent key keeps the previous head url.
			if (jsonObject.has("imageurl")) {
				FenriVelApp.setMheadUrl(jsonObject.getString("imageurl"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
