/*
 * First step of registration: the user enters a mobile number, requests an SMS code and enters it.
 * The code-request button is enabled only for an 11-character number, and after each press it
 * stays disabled for a 60-second countdown. The Next button needs both fields filled and the
 * protocol box checked. Next sends the number and code to the server in the background. A "0"
 * reply opens ActivityRegisterSetPassword with the number under "userName". The static
 * registerInstance lets that later screen close this one once registration finishes.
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelCommon;

/**
 * Register function
 * 
 */

public class ActivityRegister extends KEBaseActivity implements View.OnClickListener {

	private Button mGetSMSCodeButton = null;
	private Button mNextButton = null;
	private EditText mMobileEditText = null;
	private EditText mSMSEditText = null;
	private TimeCount mTimeCount = null;
	private CheckBox protocalCheckBox = null;
	/**
	 * Set in onCreate and read by ActivityRegisterSetPassword, which finishes this screen after a
	 * successful registration.
	 */
	static Activity registerInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
		registerInstance = ActivityRegister.this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick and onFinish from touching the button after the screen is gone.
		mTimeCount.cancel();
		// Clears the reference only if it still points here, so a newer instance that registered
		// itself is not wiped.
		if (registerInstance == this) {
			registerInstance = null;
		}
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.activity_register_back);
		back.setOnClickListener(this);

		mMobileEditText = (EditText) findViewById(R.id.activity_register_user_name);
		mSMSEditText = (EditText) findViewById(R.id.activity_register_sms_code);
		mNextButton = (Button) findViewById(R.id.activity_register_register_btn);
		mNextButton.setOnClickListener(this);

		TextView protocol = (TextView) findViewById(R.id.activity_register_protocol);
		protocol.setOnClickListener(this);

		mGetSMSCodeButton = (Button) findViewById(R.id.activity_register_get_sms_code);
		mGetSMSCodeButton.setOnClickListener(this);

		protocalCheckBox = (CheckBox) findViewById(R.id.activity_register_agree_protocal);
		// The countdown runs 60000 ms in total and ticks every 1000 ms.
		mTimeCount = new TimeCount(60000, 1000);

		mMobileEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Treats IME_ACTION_NONE or an Enter key event as "done" for the number
						// field and moves focus to the code button instead of submitting.
						if (actionId == EditorInfo.IME_ACTION_NONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							mGetSMSCodeButton.requestFocus();

							return true;
						}
						return false;
					}
				});

		mSMSEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// Calls onClick directly, which skips the button's enabled state;
							// nextFunc therefore repeats the empty-field check itself.
							onClick(mNextButton);
							return true;
						}
						return false;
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
				// Checks length only, not content: 10 or 12 characters disable the button, and any
				// 11 characters enable it.
				if (s.toString().length() == 11) {
					mGetSMSCodeButton.setEnabled(true);
				} else {
					mGetSMSCodeButton.setEnabled(false);
				}
				checkEditEmpty();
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

		protocalCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						// Applies the same rule as checkEditEmpty, using the new checked state:
						// both fields must be non-empty.
						if (!TextUtils.isEmpty(getInputSMSCode())
								&& !TextUtils.isEmpty(getInputMobile())) {
							mNextButton.setEnabled(isChecked);
						} else {
							mNextButton.setEnabled(false);
						}
					}
				});

	}

	/**
	 * Next is enabled only when both fields are non-empty and the protocol box is checked.
	 * Otherwise it is disabled.
	 */
	private void checkEditEmpty() {
		if (TextUtils.isEmpty(getInputSMSCode())
				|| TextUtils.isEmpty(getInputMobile())) {
			mNextButton.setEnabled(false);
		} else if (protocalCheckBox.isChecked()) {
			mNextButton.setEnabled(true);

		} else {
			mNextButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_back:
			finish();
			break;
		case R.id.activity_register_get_sms_code:
			getSMSCodeFunc();
			break;
		case R.id.activity_register_protocol:
			protocolFunc();
			break;
		case R.id.activity_register_register_btn:
			nextFunc();
			break;

		default:
			break;
		}
	}

	/**
	 * Get SMS func
	 */
	private void getSMSCodeFunc() {
		// The button is disabled and the countdown started before the network check. Without a
		// network, the cooldown still runs and onFinish re-enables the button.
		mGetSMSCodeButton.setEnabled(false);
		mTimeCount.start();

		if (FenriVelCommon.netWorkStatusCheck(ActivityRegister.this) == false) {
			return;
		}
		MyAsyncTask myAsyncTask = new MyAsyncTask();
		// The server reply is not used, because MyAsyncTask.onPostExecute does nothing with it.
		myAsyncTask.execute(new String[] { getInputMobile() });
	}

	/**
	 * Next button function
	 */
	private void nextFunc() {
		// Catches empty input that reaches this method through the Enter key on the code field.
		if (TextUtils.isEmpty(getInputSMSCode())
				|| TextUtils.isEmpty(getInputMobile())) {
			FenriVelCommon
					.showAlert(
							ActivityRegister.this,
							getResources().getString(
									R.string.activity_login_input_lack));
		} else {
			checkSMSAsyncTask checkSMSAsyncTask = new checkSMSAsyncTask();
			checkSMSAsyncTask.execute(new String[] { getInputMobile(),
					getInputSMSCode() });
		}
	}

	/**
	 * Check input SMS code
	 * 
	 */
	class checkSMSAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the request throws, which onPostExecute reports as a system error.
			String resultString = null;
			try {
				resultString = HttpClientHelper.registerCheck(params[0],
						params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (ActivityRegister.this == null) {
				return;
			}

			if (result == null || TextUtils.isEmpty(result)) {
				FenriVelCommon
						.showAlert(
								ActivityRegister.this,
								getResources()
										.getString(
												R.string.activity_register_register_system_error));
				return;
			}

			// "0" means the code was accepted, "1" shows the expiry message and "2" the error
			// message. Any other non-empty reply shows nothing.
			if (TextUtils.equals(result, "0")) {
				Bundle bundle = new Bundle();
				// ActivityRegisterSetPassword reads "userName" as the account to register.
				bundle.putString("userName", getInputMobile());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(ActivityRegister.this,
						ActivityRegisterSetPassword.class);
				startActivity(intent);
			} else if (TextUtils.equals(result, "1")) {
				FenriVelCommon
						.showAlert(
								ActivityRegister.this,
								getResources()
										.getString(
												R.string.activity_register_register_expire));
			} else if (TextUtils.equals(result, "2")) {
				FenriVelCommon
						.showAlert(
								ActivityRegister.this,
								getResources()
										.getString(
												R.string.activity_register_register_error));
			}

		}
	}

	/**
	 * Display policy
	 */
	private void protocolFunc() {
		Intent intent = new Intent();
		intent.setClass(ActivityRegister.this,ActivityProtocol.class);
		startActivity(intent);
	}

	/**
	 * Get telephone number
	 */
	public String getInputMobile() {
		return mMobileEditText.getText().toString();
	}

	/**
	 * Get SMS code
	 */
	public String getInputSMSCode() {
		return mSMSEditText.getText().toString();
	}

	/**
	 * Get SMS code
	 * 
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// This default is returned when the request throws. The caller ignores the result
			// either way.
			String resultString = "null";
			try {
				resultString = HttpClientHelper.registerGetSMS(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
	}

	/**
	 * Drives the cooldown label on the code button. mTimeCount is the single instance created in
	 * initView and cancelled in onDestroy.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发

			// Restores the button after the countdown so the user can request another code.
			mGetSMSCodeButton.setText("重新验证");
			mGetSMSCodeButton.setEnabled(true);
			mGetSMSCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Keeps the button unclickable for the whole countdown. The label shows whole seconds
			// left by integer division, so 59400 ms shows 59.
			mGetSMSCodeButton.setClickable(false);
			mGetSMSCodeButton.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
