/*
 * Runs the account cancellation screen. The user must tick an agreement box before the cancel
 * button is enabled, can open the protocol text, and confirms to delete the account on the server.
 * deleteFunc disables the button and starts DeleteAsyncTask with the current user name;
 * onPostExecute maps the server's text reply to success, unknown user, locked user or failure. On
 * success it clears the login state, stored author data and push registration, notifies other
 * screens through a local broadcast, and closes this screen and, if it is open, the settings
 * screen.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.PreferencesUtils;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class CancellationActivity extends KEBaseActivity implements View.OnClickListener {
	
	/**
	 * 同意协议状态
	 */
	ImageView checkIV;
	/**
	 * 注销按钮
	 */
	Button cancellationBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancellation);
		initView();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.cancellation_cancellation_tv:
			Intent intent = new Intent();
			intent.setClass(this, ActivityProtocol.class);
			// ActivityProtocol reads the "activityType" extra, set here to 1.
			intent.putExtra("activityType", 1);
			startActivity(intent);
			break;
		case R.id.cancellation_ok_button:
			deleteFunc();
			break;
		case R.id.cancellation_check_iv:
			// Toggles the agreement mark and keeps the button enabled exactly when the mark is
			// selected, the same rule onPostExecute applies afterwards.
			if (checkIV.isSelected()) {
				checkIV.setSelected(false);
				cancellationBtn.setEnabled(false);
			} else {
				checkIV.setSelected(true);
				cancellationBtn.setEnabled(true);
			}
			break;
		case R.id.activity_cancellation_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		RelativeLayout cancellationRl = (RelativeLayout) findViewById(R.id.activity_cancellation_back);
		cancellationRl.setOnClickListener(this);
		checkIV = (ImageView) findViewById(R.id.cancellation_check_iv);
		checkIV.setOnClickListener(this);
		TextView cancellation = (TextView) findViewById(R.id.cancellation_cancellation_tv);
		cancellation.setOnClickListener(this);
		cancellationBtn = (Button) findViewById(R.id.cancellation_ok_button);
		cancellationBtn.setOnClickListener(this);
	}

	private void deleteFunc() {

		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}
		// Disabled to stop repeat taps while the request runs. onPostExecute enables it again
		// if the check is still selected.
		cancellationBtn.setEnabled(false);
		// The user name is read from the logged-in author at tap time and is the only request
		// parameter.
		new DeleteAsyncTask().execute(new String[] { FenriVelApp.getAuthor()
				.getUserName() });

	}

	/**
	 * 注销用户
	 */
	class DeleteAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cancellationBtn.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {

			// Returns the literal "null" when the call throws, which onPostExecute reports as a
			// failure.
			String result = "null";
			try {
				result = HttpClientHelper.deleteUser(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			// Restores the button from the check state rather than simply enabling it.
			cancellationBtn.setEnabled(checkIV.isSelected());
			CancellationActivity activity = CancellationActivity.this;
			if (result.equals("null") || result.equals("")) {
				FenriVelCommon.showToast(activity, "注销失败", Toast.LENGTH_SHORT);
			} else {
				// Converts the reply text to a code: "0", "1" and "2" become 0, 1 and 2, and
				// anything else stays -1 and falls to the default failure toast; for example, a
				// reply of "3" shows the generic failure message.
				int resultflag = -1;
				switch (result) {
				case "0":
					resultflag = 0;
					break;
				case "1":
					resultflag = 1;
					break;
				case "2":
					resultflag = 2;
					break;
				}
				switch (resultflag) {
				case 0:
					FenriVelCommon.showToast(activity, "注销成功", Toast.LENGTH_SHORT);
					// Clears local login and cached data first, then stops push and drops its
					// alias.
					FenriVelApp.setIsLogin(false);
					FenriVelApp.clearAuthorData();
					FenriVelApp.clearLastViewSubstInfo();
					// 推送注销service
					JPushInterface.stopPush(CancellationActivity.this);
					// Alias removal uses sequence 1, and the stored alias preference is emptied to
					// match.
					JPushInterface.deleteAlias(CancellationActivity.this, 1);
					PreferencesUtils.putString(CancellationActivity.this,
							"FenriVel_PushAlias", "");
					// Receivers of "action.notifyUI" get loginFlag false as the new login state.
					Intent intent = new Intent("action.notifyUI");
					intent.putExtra("loginFlag", false);
					LocalBroadcastManager.getInstance(
							CancellationActivity.this).sendBroadcast(intent);
					CancellationActivity.this.finish();
					// Also closes the settings screen through its static instance when one is
					// held, so the user does not go back to settings for a deleted account.
					if (ActivitySettings.settingsInstance != null) {
						ActivitySettings.settingsInstance.finish();
					}
					break;
				case 1:
					FenriVelCommon.showToast(activity, "用户不存在", Toast.LENGTH_SHORT);
					break;
				case 2:
					FenriVelCommon.showToast(activity, "用户被锁定", Toast.LENGTH_SHORT);
					break;
				default:
					FenriVelCommon.showToast(activity, "注销失败", Toast.LENGTH_SHORT);
					break;
				}

			}
		}

	}
}
