/*
 * Handles two app-wide messages on the thread of its Looper. What 1 carries login data in a
 * Bundle. It compares the new user and bound user with the stored author and starts either a
 * city-name load or a default-subst load. It then overwrites the author fields and writes them out
 * through the held context. What 2 starts a profile refresh for the stored user id through
 * AsyncTaskUserCenter.
 */
package com.fenrivel.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenrivel.util.FenriVelApp;

@SuppressLint("HandlerLeak")
public class GlobalHandler extends Handler {

	/**
	 * Used only to persist the author data in case 1.
	 */
	private Context context;

	public GlobalHandler(Context context) {
		this.context = context;

	}

	@Override
	public void handleMessage(final Message msg) {
		super.handleMessage(msg);

		// Any other what value is ignored.
		switch (msg.what) {
		case 1: // login state changing

			Bundle bundle = msg.getData();

			if (bundle != null) {
				// getInt and getBoolean return 0 or false for a missing key, so an incomplete
				// Bundle reads as user 0 with no binding.
				int userType = bundle.getInt("userType");
				int userId = bundle.getInt("userId");
				String userName = bundle.getString("userName");
				String md5PassWord = bundle.getString("MD5PassWord");
				boolean bindFlag = bundle.getBoolean("bindFlag");
				int bindUserType = bundle.getInt("bindUserType");
				int bindUserId = bundle.getInt("bindUserId");
				String bindUserName = bundle
						.getString("bindUserName");
				boolean locked = bundle.getBoolean("isLocked");
				String bindUserTrueName = bundle
						.getString("bindUserTrueName");
				// same user as the stored author data
				if (FenriVelApp.getAuthor().getUserId() == userId
						&& FenriVelApp.getAuthor().getUserType() == userType
						&& FenriVelApp.getAuthor()
								.getBindUserId() == bindUserId
						&& FenriVelApp.getAuthor()
								.getBindUserType() == bindUserType) {
					// The comparison uses the author as stored before this message, so it must run
					// ahead of the setters below. A positive current subst id means one is already
					// chosen, so only its city name is loaded.
					if (FenriVelApp.getCurSubstId() > 0) {// user have selected one subst
						// load the city name of the current selected subst
						AsyncTaskCityName _cityNameTask = new AsyncTaskCityName();
						_cityNameTask.loadCityName();
					} else {
						// try to load a default subst from server
						AsyncTaskLoadDefaultSubst _defaultSubstTask = new AsyncTaskLoadDefaultSubst();
						_defaultSubstTask.loadDefaultSubstByUser(bindUserType, bindUserId, true);
					}
				} else {//different user logged in, always find which substation should be selected as default
					// A change in user id, user type, bound id or bound type asks the server for a
					// default subst for the bound user, whatever the current subst id.
					AsyncTaskLoadDefaultSubst _defaultSubstTask = new AsyncTaskLoadDefaultSubst();
					_defaultSubstTask.loadDefaultSubstByUser(bindUserType, bindUserId, true);
				}

				// Store author data
				FenriVelApp.getAuthor().setUserType(userType);
				FenriVelApp.getAuthor().setUserId(userId);
				FenriVelApp.getAuthor().setUserName(userName);
				FenriVelApp.getAuthor().setUserMd5Pwd(md5PassWord);
				FenriVelApp.getAuthor().setBindFlag(bindFlag);
				FenriVelApp.getAuthor().setBindUserType(bindUserType);
				FenriVelApp.getAuthor().setBindUserId(bindUserId);
				FenriVelApp.getAuthor().setBindUserName(bindUserName);
				FenriVelApp.getAuthor().setLocked(locked);
				FenriVelApp.getAuthor()
						.setBindRealName(bindUserTrueName);
				// The author object is written only after every field is set, so the stored copy
				// matches this message.
				FenriVelApp.writeAuthorData(context,
						FenriVelApp.getAuthor());
			}

			break;

		case 2: // update user center data
			// A new task is made for each message, because an AsyncTask instance runs only once.
			AsyncTaskUserCenter taskUserCenter = new AsyncTaskUserCenter();
			taskUserCenter.obtainUserInfo(FenriVelApp.getAuthor()
					.getUserId());
			break;
		}
	}
}
