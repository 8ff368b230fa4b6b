/*
 * First step of password recovery: the user enters a mobile number, requests an SMS code, types it
 * in, and the pair is checked with the server. The SMS button is enabled only while the mobile
 * field holds exactly 11 characters, and the next button only while both fields are non-empty.
 * Requesting a code starts a 60-second countdown on the button; a failed request stops it at once.
 * A "0" reply from the check opens ActivityResetPassword with the mobile number under "userName".
 * A static field holds the latest instance and is cleared on destroy only if it still points to
 * that instance.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelCommon;

public class ActivityForgetPsw extends KEBaseActivity implements
		View.OnClickListener {

	private Button mGetSMSCodeButton = null;
	private Button mNextButton = null;
	private EditText mMobileEditText = null;
	private EditText mSMSEditText = null;
	private TimeCount mTimeCount = null;
	
	/**
	 * Set in onCreate. onDestroy clears it only when it still refers to the destroyed instance, so
	 * an older instance's destroy cannot wipe a newer one.
	 */
	static Activity	forgetPswInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_psw);

		initView();
		
		forgetPswInstance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from writing to the button after the activity is gone.
		mTimeCount.cancel();
		if (forgetPswInstance == this) {
			forgetPswInstance = null;
		}
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.activity_forget_psw_back);
		back.setOnClickListener(this);
		mMobileEditText = (EditText) findViewById(R.id.activity_forget_psw_user_name);
		mSMSEditText = (EditText) findViewById(R.id.activity_forget_psw_sms_code);
		mNextButton = (Button) findViewById(R.id.activity_forget_psw_next_btn);
		mNextButton.setOnClickListener(this);
		mGetSMSCodeButton = (Button) findViewById(R.id.activity_forget_psw_get_sms_code);
		mGetSMSCodeButton.setOnClickListener(this);
		// 60000 ms in total with 1000 ms ticks; each tick shows whole seconds left, so 45000 ms
		// remaining is shown as "45秒".
		mTimeCount = new TimeCount(60000, 1000);

		mMobileEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// IME_ACTION_NONE or the Enter key moves focus
						// to the SMS code button instead of submitting.
						if ((actionId == EditorInfo.IME_ACTION_NONE)
								|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
							mGetSMSCodeButton.requestFocus();
							return true;
						} else {
							return false;
						}
					}
				});

		mSMSEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Enter or IME_ACTION_NONE calls onClick(mNextButton) directly, which
						// reaches nextFunc even while the button is disabled.
						if ((actionId == EditorInfo.IME_ACTION_NONE)
								|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
							onClick(mNextButton);
							return true;
						} else {
							return false;
						}
					}
				});

		mMobileEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkEditEmpty();
				// Exactly 11 characters enables the button, while 10 or 12 disable it. During a
				// countdown this can re-enable it, but onTick keeps it unclickable.
				if (s.toString().length() == 11) {
					mGetSMSCodeButton.setEnabled(true);
				} else {
					mGetSMSCodeButton.setEnabled(false);
				}
			}
		});

		mSMSEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				checkEditEmpty();
			}
		});
	}

	/**
	 * Called from both watchers, so the next button reflects whichever field changed last.
	 */
	private void checkEditEmpty() {
		if (TextUtils.isEmpty(getInputSMSCode())
				|| TextUtils.isEmpty(getInputMobile())) {
			mNextButton.setEnabled(false);
		} else {
			mNextButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.activity_forget_psw_back:
			finish();
			break;
		// 获取验证码
		case R.id.activity_forget_psw_get_sms_code:
			getSMSCodeFunc();
			break;
		case R.id.activity_forget_psw_next_btn:
			nextFunc();
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getSMSCodeFunc() {
		// The button is disabled and the countdown started before the network check. Without a
		// network the countdown still runs, and no code is requested until onFinish re-enables the
		// button.
		mGetSMSCodeButton.setEnabled(false);
		mTimeCount.start();

		if (!FenriVelCommon.netWorkStatusCheck(this)) {
			return;
		}

		MyAsyncTask task = new MyAsyncTask();
		task.execute(getInputMobile());
	}

	/**
	 * 进行下一步
	 */
	private void nextFunc() {
		// The check is repeated because the keyboard path reaches this method without regard to
		// the button's enabled state.
		if (TextUtils.isEmpty(getInputSMSCode())
				|| TextUtils.isEmpty(getInputMobile())) {
			FenriVelCommon.showAlert(ActivityForgetPsw.this, getResources()
					.getString(R.string.activity_login_input_lack));
		} else {
			checkSMSAsyncTask task = new checkSMSAsyncTask();
			task.execute(getInputMobile(), getInputSMSCode());
		}
	}

	public String getInputMobile() {
		return mMobileEditText.getText().toString();
	}

	public String getInputSMSCode() {
		return mSMSEditText.getText().toString();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button only if the mobile field holds 11 characters.
			mGetSMSCodeButton.setText("重新验证");
			mGetSMSCodeButton.setEnabled(getInputMobile().length() == 11);
			mGetSMSCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is cleared on every tick and restored only in onFinish.
			mGetSMSCodeButton.setClickable(false);
			mGetSMSCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	class checkSMSAsyncTask extends AsyncTask<String, Void, String> {
		private String mMobile;

		// 预执行方法
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 执行中-在这个方法中发起请求，参数为请求需要的参数
		@Override
		protected String doInBackground(String... params) {
			String responseStr = "null";
			try {
				// The number sent for the check is stored, so later edits to the field do not
				// change what is passed to the reset screen.
				mMobile = params[0];
				responseStr = HttpClientHelper
						.registerCheck(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request yields null, which onPostExecute reports as a system error.
				responseStr = null;
			}

			return responseStr;
		}

		// 执行后-使用请求结果
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (ActivityForgetPsw.this != null) {
				// "0" means verified, "1" an expired code and "2" a wrong code. Any other
				// non-empty reply shows nothing.
				if (result == null || TextUtils.isEmpty(result)) {
					FenriVelCommon.showAlert(ActivityForgetPsw.this,
							getResources().getString(
									R.string.activity_register_register_system_error));
				} else {
					if (TextUtils.equals(result, "0")) {
						Bundle userNameBundle = new Bundle();
						// The reset screen receives the number under the key "userName".
						userNameBundle.putString("userName",
								mMobile);
						Intent resetPswIntent = new Intent();
						resetPswIntent.putExtras(userNameBundle);
						resetPswIntent.setClass(ActivityForgetPsw.this,
								ActivityResetPassword.class);
						startActivity(resetPswIntent);
					} else if (TextUtils.equals(result, "1")) {
						FenriVelCommon
								.showAlert(
										ActivityForgetPsw.this,
										getResources()
												.getString(
														R.string.activity_register_register_expire));
					} else if (TextUtils.equals(result, "2")) {
						FenriVelCommon
								.showAlert(
										ActivityForgetPsw.this,
										getResources()
												.getString(
														R.string.activity_register_register_error));
					}
				}
			}
		}
	}

	/**
	 * Only sends the SMS request. Apart from a failed request, the reply is ignored.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		// 预执行方法
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 执行中-在这个方法中发起请求，参数为请求需要的参数
		@Override
		protected String doInBackground(String... params) {
			String responseStr = "null";
			try {
				responseStr = HttpClientHelper.registerGetSMS(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
				responseStr = null;
			}

			return responseStr;
		}

		// 执行后-使用请求结果
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a failed request (null) is handled. The timer is cancelled and onFinish called
			// directly, so the button is restored at once instead of after the full countdown.
			if (result == null) {
				mTimeCount.cancel();
				mTimeCount.onFinish();
				FenriVelCommon.showAlert(ActivityForgetPsw.this,
						getResources().getString(
								R.string.activity_register_register_system_error));
			}
		}
	}
}
