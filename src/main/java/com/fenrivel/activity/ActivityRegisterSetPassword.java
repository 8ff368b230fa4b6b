/*
 * Second step of registration: the user enters a password twice. Submitting requires both entries
 * to match and be at least 6 characters long. The password is hashed with MD5 and sent to the
 * server together with the "userName" extra from ActivityRegister. The button is disabled while
 * the request runs. On a "0" reply, the code finishes both this screen and the ActivityRegister
 * instance held in its static registerInstance. Other replies only show an alert.
 */
package com.fenrivel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.MD5;
import com.fenrivel.util.FenriVelCommon;

/**
 * This class is used to set password.
 * 
 */
public class ActivityRegisterSetPassword extends KEBaseActivity implements
		View.OnClickListener {

	private Button mRegisterSuccessButton = null;
	private EditText mPWDEditText1 = null;
	private EditText mPWDEditText2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_set_password);
		initView();
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.activity_register_set_password_back);
		back.setOnClickListener(this);

		mPWDEditText1 = (EditText) findViewById(R.id.activity_register_password_1);
		mPWDEditText2 = (EditText) findViewById(R.id.activity_register_password_2);
		mRegisterSuccessButton = (Button) findViewById(R.id.activity_register_success);
		mRegisterSuccessButton.setOnClickListener(this);

		mPWDEditText1
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// Moves focus to the confirm field and places the cursor after any
							// text already in it.
							mPWDEditText2.requestFocus();
							mPWDEditText2
									.setSelection(getInputPassWord2().length());

							return true;
						}
						return false;
					}
				});

		mPWDEditText2
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_NONE
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							// Calling onClick directly skips the enabled state. setPwdFunc still
							// rejects empty or short input, because two empty strings are equal
							// but have length 0.
							onClick(mRegisterSuccessButton);
							return true;
						}
						return false;
					}
				});

		mPWDEditText1.addTextChangedListener(new TextWatcher() {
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

		mPWDEditText2.addTextChangedListener(new TextWatcher() {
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
	 * Enables submit once both fields are non-empty. Matching and length are checked only on
	 * submit.
	 */
	private void checkEditEmpty() {
		if (TextUtils.isEmpty(getInputPassWord2())
				|| TextUtils.isEmpty(getInputPassword1())) {
			mRegisterSuccessButton.setEnabled(false);
		} else {
			mRegisterSuccessButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_register_set_password_back:
			finish();
			break;
		case R.id.activity_register_success:
			setPwdFunc();
			break;
		default:
			break;
		}
	}

	public String getInputPassword1() {
		return mPWDEditText1.getText().toString();
	}

	public String getInputPassWord2() {
		return mPWDEditText2.getText().toString();
	}

	/**
	 * Set password function
	 */
	private void setPwdFunc() {
		// Matching is checked before length: "abc12"/"abc12" shows the too-short toast, and
		// "abc123"/"abc124" shows the mismatch alert.
		if (getInputPassword1().equals(getInputPassWord2())) { // both password
																// same
			if (getInputPassword1().length() < 6) { // minimum password length is
													// 6
				FenriVelCommon.showToast(ActivityRegisterSetPassword.this,
						"密码位数过短", Toast.LENGTH_SHORT);
			} else {
				registerFunc();
			}

		} else { // different password
			FenriVelCommon
					.showAlert(
							ActivityRegisterSetPassword.this,
							getResources()
									.getString(
											R.string.activity_register_password_different));
		}
	}

	private void registerFunc() {
		// Returns without sending anything when the network check fails.
		if (FenriVelCommon.netWorkStatusCheck(ActivityRegisterSetPassword.this) == false) {
			return;
		}
		// Hash the password before sending it
		String passWord = MD5.encryptStrByMD5(getInputPassword1());

		MyAsyncTask myAsyncTask = new MyAsyncTask();
		// Requires the intent extras to contain "userName", as put there by ActivityRegister.
		// Without any extras, getExtras() returns null and this line throws.
		myAsyncTask.execute(new String[] { getIntent().getExtras().getString(
				"userName"), passWord });

	}

	/**
	 * This thread is used to do the registration.
	 * 
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disables submit for the duration of the request. onPostExecute re-enables it after
			// handling the reply.
			enableLogin(false);
		}

		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			try {
				resultString = HttpClientHelper.register(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (ActivityRegisterSetPassword.this == null) {
				return;
			}

			// A null result from a thrown exception shows the same failure message as a "1" reply.
			if (result == null || TextUtils.isEmpty(result)) {
				FenriVelCommon
						.showAlert(
								ActivityRegisterSetPassword.this,
								getResources()
										.getString(
												R.string.activity_register_register_new_fail));
			} else {
				// "0" is success, "1" failure and "2" an existing account. Any other non-empty
				// reply shows nothing.
				if (TextUtils.equals(result, "0")) {
					FenriVelCommon
							.showAlert(
									ActivityRegisterSetPassword.this,
									getResources()
											.getString(
													R.string.activity_register_register_new_success));

					// Closes the earlier registration screen if it is still alive, so the user
					// does not land back on it.
					if (ActivityRegister.registerInstance != null) {
						ActivityRegister.registerInstance.finish();
					}

					ActivityRegisterSetPassword.this.finish();
				} else if (TextUtils.equals(result, "1")) {
					FenriVelCommon
							.showAlert(
									ActivityRegisterSetPassword.this,
									getResources()
											.getString(
													R.string.activity_register_register_new_fail));
				} else if (TextUtils.equals(result, "2")) {
					FenriVelCommon
							.showAlert(
									ActivityRegisterSetPassword.this,
									getResources()
											.getString(
													R.string.activity_register_register_new_exist));
				}
			}

			// Runs after every branch, including success after finish() was requested.
			enableLogin(true);
		}
	}

	/**
	 * Despite the name, this only toggles the register button.
	 */
	public void enableLogin(boolean enable) {
		mRegisterSuccessButton.setEnabled(enable);
	}
}
