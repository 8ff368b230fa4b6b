/*
 * Fetches the station a user should see by default, adopts it as the current station and triggers
 * follow-up work. doInBackground asks the server with the user and station ids. onPostExecute
 * parses the JSON into SubstEntityData and copies id, name, capacity and coordinates into
 * FenriVelApp and the last-viewed record. It then broadcasts action.notifySubst and posts the id
 * on EventBus. When isCityWeather is set it chains AsyncTaskCityName, which reads the coordinates
 * stored here and in turn starts the weather lookup.
 */
package com.fenrivel.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenrivel.entity.SubstEntityData;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;

import org.simple.eventbus.EventBus;

/**
 * 功能描述：默认加载当前登陆用户第一个电站
 */
public class AsyncTaskLoadDefaultSubst extends AsyncTask<String, Void, String> {
	/**
	 * Set by loadDefaultSubstByUser and read in onPostExecute to decide whether the city and
	 * weather chain runs.
	 */
	private boolean isCityWeather = false; 
	
	public void loadDefaultSubstByUser(int userId, int curSubstId, boolean isCityWeather) {
		// Negative ids start nothing, so no state changes and no broadcast.
		if (userId >= 0 && curSubstId >= 0) {
			this.isCityWeather = isCityWeather;
			
			this.execute(Integer.toString(userId), Integer.toString(curSubstId));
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
			// query the default subst of the user
			reString = HttpClientHelper.loadDefaultSubstByUser(args[0], args[1]);
			Log.d("LoadDefaultSubst", "加载用户第一个电站--开始");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.d("LoadDefaultSubst", result);
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				Log.d("LoadDefaultSubst", "加载用户第一个电站--成功");
				SubstEntityData substEntity = JSON.parseObject(
						result, SubstEntityData.class);
				// Without an entity the current station is left untouched and nothing is
				// broadcast.
				if(substEntity == null){
					return;
				}
				
				FenriVelApp.setCurSubstId(substEntity.getSubstId());
				FenriVelApp.setCurSubstName(substEntity.getSubstName());
				FenriVelApp.setCurSubstCapcity(substEntity.getCapacity());
				FenriVelApp.setmCurSubstLng(substEntity.getLongitude());
				FenriVelApp.setmCurSubstLat(substEntity.getDimension());
				//保存电站信息
				FenriVelApp.setLastViewSubstInfo(null,
						substEntity.getSubstId(), substEntity.getSubstName(),
						substEntity.getCapacity(), substEntity.getLongitude(),
						substEntity.getDimension());

				//通知界面刷新我的电站
				Intent intent = new Intent("action.notifySubst");
				LocalBroadcastManager.getInstance(FenriVelApp.getAppContext())
						.sendBroadcast(intent);
				
				// EventBus
				EventBus.getDefault().register(this);
				// The id is posted as a boxed Integer, and only when non-negative.
				if (substEntity.getSubstId() >= 0) {
					EventBus.getDefault().post(substEntity.getSubstId());
				}
				
				if(isCityWeather){
					//获取电站城市
					new AsyncTaskCityName().loadCityName();
				}
			} catch (Exception x) {
				System.out.println(x.getMessage());
			}
		}
	}
}
