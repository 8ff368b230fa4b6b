/*
 * Runs the login screen: it keeps the login button enabled only while both the name and password
 * fields hold text, then checks the network, hashes the password with MD5.encryptStrByMD5 and
 * submits name and hash on a background LoginAsyncTask. The JSON reply's errorTip picks the
 * outcome: success, unknown user, locked account, or wrong password with a remaining-attempt
 * count. On success loginSuccessFunc copies profile fields into FenriVelApp and starts
 * MonitorSessionAsyncTask and PortalSessionAsyncTask. It also posts a what=1 message to
 * GlobalHandler, broadcasts "action.notifyUI" and finishes. Each task toggles the same button
 * through enableLogin, and mMD5PassWord carries the hash from loginFunc to loginSuccessFunc.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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
import com.fenrivel.task.GlobalHandler;
import com.fenrivel.util.MD5;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends KEBaseActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}
	
	private EditText mNameEditText = null;
	private EditText mPWDEditText = null;
	private Button mLoginBtn = null;
	/**
	 * Hash of the last submitted password; loginFunc sets it before starting LoginAsyncTask, and
	 * loginSuccessFunc later puts it in the bundle under "MD5PassWord".
	 */
	private String mMD5PassWord;
	
	private void initView()
	{
		mNameEditText = (EditText)findViewById(R.id.activity_login_user_name);
		mPWDEditText = (EditText)findViewById(R.id.activity_login_user_pwd);
		
		mLoginBtn = (Button)findViewById(R.id.activity_login_login_btn);
		mLoginBtn.setOnClickListener(this);
		
		TextView uReg = (TextView)findViewById(R.id.activity_login_register);
		uReg.setOnClickListener(this);
		TextView uFor = (TextView)findViewById(R.id.activity_login_forget_psw);
		uFor.setOnClickListener(this);
		TextView uPro = (TextView)findViewById(R.id.activity_login_protocol);
		uPro.setOnClickListener(this);
		RelativeLayout vBack = (RelativeLayout)findViewById(R.id.activity_login_back);
		vBack.setOnClickListener(this);
		
		// When the keyboard sends IME_ACTION_NONE or an Enter key event, focus moves to the
		// password field with the cursor after its last character, and the event is consumed.
		mNameEditText.setOnEditorActionListener( new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction( TextView v , int actionId , KeyEvent event ) {
				
				if( actionId == EditorInfo.IME_ACTION_NONE || 
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ){
					
					mPWDEditText.requestFocus();
					mPWDEditText.setSelection(mPWDEditText.getText().toString().length());
					return true;
				}
				return false;
			}} );
		
		// Enter on the password field goes through the same onClick path as tapping the login
		// button, so loginFunc's network and empty-field checks still run.
		mPWDEditText.setOnEditorActionListener( new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction( TextView v , int actionId , KeyEvent event ) {
				if( actionId == EditorInfo.IME_ACTION_NONE || 
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
					
					onClick(mLoginBtn);
					return true;
				}
				return false;
			}} );
		
		//textevent
		mNameEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 ) {
			}
			
			@Override
			public void beforeTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 ) {
			}
			
			@Override
			public void afterTextChanged( Editable arg0 ) {
				checkEditEmpty();
			}
		});
		
		mPWDEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 ) {
			}
			
			@Override
			public void beforeTextChanged( CharSequence arg0, int arg1, int arg2, int arg3 ) {
			}
			
			@Override
			public void afterTextChanged( Editable arg0 ) {
				checkEditEmpty();
			}
		});
		
		
	}
	
	/**
	 * Called after every edit in either field. For example, name "bob" with an empty password
	 * disables the button; typing one password character enables it.
	 */
	private void checkEditEmpty()
	{
		boolean enabled = false;
		if( !TextUtils.isEmpty( getInputPassWord() )
				&& 	!TextUtils.isEmpty( getInputUserName() ) )
		{
			enabled = true;
		}
		
		mLoginBtn.setEnabled( enabled );
	}

	@Override
	public void onClick( View v ) {
		Intent intent = new Intent();
		
		switch( v.getId() )
		{
		case R.id.activity_login_back:
			finish();
			break;
		case R.id.activity_login_protocol:
			intent.setClass( this , ActivityProtocol.class );
			startActivity( intent );
			break;
		case R.id.activity_login_forget_psw:
			intent.setClass( this , ActivityForgetPsw.class );
			startActivity( intent );
			break;
		case R.id.activity_login_register:
			intent.setClass( this, ActivityRegister.class );
			startActivity( intent );
			break;
		case R.id.activity_login_login_btn:
			loginFunc();
			break;
		default:break;
		}	
	}
	
	public String getInputUserName(){
		return mNameEditText.getText().toString();
	}
	
	public String getInputPassWord(){
		return mPWDEditText.getText().toString();
	}
	
	public void enableLogin( boolean isEnable ){
		mLoginBtn.setEnabled( isEnable );
	}
	
	
	/**
	 * Checks run in this order: network status, empty name, empty password; each failure returns
	 * before any request is made. The empty checks repeat the button's rule because the keyboard
	 * path calls onClick directly.
	 */
	private void loginFunc(){
		if( !FenriVelCommon.netWorkStatusCheck( this ))
		{
			return;
		}
		
		String userName = getInputUserName();
		String passWord = getInputPassWord();
		
		if( TextUtils.isEmpty( userName ))
		{
			FenriVelCommon.showAlert(this,
					getResources().getString(R.string.activity_login_username_empty));
			return;
		}
		
		if( TextUtils.isEmpty(passWord) )
		{
			FenriVelCommon.showAlert(this,
					getResources().getString(R.string.activity_login_password_empty));
			return;
		}
		
	 	//login
		mMD5PassWord = MD5.encryptStrByMD5( passWord );
    	new LoginAsyncTask().execute( userName, mMD5PassWord );
	}
	
	/**
	 * Keys read with getString/getInt/getBoolean are required; a missing one throws JSONException,
	 * which is caught here and re-enables login. Steps before the failing read, such as
	 * setIsLogin(true), have already taken effect by then.
	 */
	private void loginSuccessFunc( JSONObject userInfo ){
		
		try{
			 FenriVelApp.setIsLogin(true);
			
			 Intent datanitn = getIntent();
			 FenriVelApp.setScore(userInfo.getString("score"));
			 FenriVelApp.setSignIn(userInfo.getString("signIn"));
			 FenriVelApp.setNickName(userInfo.getString("nickName"));
			 
			 // imageUrl is optional; the stored head URL is left unchanged when the key is absent.
			 if( userInfo.has("imageUrl") )
			 {
				 FenriVelApp.setMheadUrl(userInfo.getString("imageUrl"));
			 }
			 
			 // Returns the launching intent itself as the result data, with RESULT_OK.
			 setResult(RESULT_OK, datanitn);
			 
			 //monitor session
			 MonitorSessionAsyncTask mSessionTask = new MonitorSessionAsyncTask();
			 // Arguments are passed in the order MonitorSessionAsyncTask reads them: params[0]
			 // bindUserType, params[1] bindUserId, params[2] bindUserName.
			 mSessionTask.execute(userInfo.getString("bindUserType") , 
					 userInfo.getString("bindUserId") , userInfo.getString("bindUserName"));
			 
			 //request portal session
			 PortalSessionAsyncTask portalTask = new PortalSessionAsyncTask();
			 // The fixed "1" becomes params[2] of PortalSessionAsyncTask, between userId and
			 // bindUserId.
			 portalTask.execute( userInfo.getString("userName") , 
					 userInfo.getString("userId") , "1" , 
					 userInfo.getString("bindUserId"),
					 userInfo.getString("bindUserType"));
			 
			 Bundle data = new Bundle();
			 data.putInt("userType", userInfo.getInt("userType"));
			 data.putInt("userId", userInfo.getInt("userId"));
			 data.putString("userName", userInfo.getString("userName"));
			 data.putString("MD5PassWord", mMD5PassWord );
			 data.putBoolean("bindFlag", userInfo.getBoolean("bindFlag"));
			 data.putInt("bindUserType", userInfo.getInt("bindUserType"));
			 data.putInt("bindUserId", userInfo.getInt("bindUserId"));
			 data.putString("bindUserName", userInfo.getString("bindUserName"));
			 data.putBoolean("isLocked", userInfo.getBoolean("isLocked"));
			 
			 if( userInfo.has("bindUserTrueName") ){
				 data.putString("bindUserTrueName", userInfo.getString("bindUserTrueName"));
			 }
			 else{
				 // An absent bindUserTrueName becomes an empty string, so the key is always
				 // present in the bundle.
				 data.putString("bindUserTrueName", "");
			 }
			 
			 // The message with what=1 carries the whole login bundle to GlobalHandler.
			 Message msg = new Message();
			 msg.what = 1;
			 msg.setData(data);
     		 new GlobalHandler(this).sendMessage(msg);
     		 
     		 //login success notify usermine page
     		 Intent loginNotify = new Intent( "action.notifyUI" );
     		 loginNotify.putExtra("loginFlag", true);
     		 LocalBroadcastManager.getInstance(this).sendBroadcast(loginNotify);
     		 
     		 // set device watch
			 FenriVelCommon.setAlias(FenriVelApp.getAppContext(), userInfo.getString("bindUserName"));
     		 
			 finish();	

		}catch( JSONException e ){
			e.printStackTrace();
			enableLogin( true );
		}
	}
	
	/**
	 * params[0] is the user name and params[1] the MD5 hash. onPreExecute disables the button so
	 * repeat taps cannot start a second request while one is pending.
	 */
	class LoginAsyncTask extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			enableLogin( false );
		}

		@Override
		protected String doInBackground( String... params ) {
			// The literal string "null" is returned when the helper throws, and onPostExecute
			// treats it as a failed request.
			String resultData = "null";
			try{
				resultData = HttpClientHelper.loginSubmitInfo( params[0], params[1] );
			}catch( Exception e ){
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			Activity activity = (Activity) ActivityLogin.this;
			// Both "null" and an empty reply show the failure toast and re-enable the button.
			if( result.equals("null") || result.equals("") ){
				if( activity != null ){
					FenriVelCommon.showToast(activity, 
							activity.getResources().getString(R.string.activity_login_failed), Toast.LENGTH_SHORT);
				}
				enableLogin( true );
			}
			else if( result != null && !TextUtils.isEmpty( result ) && !result.equals("null") ){
				try{
					JSONObject resultJson = new JSONObject( result );
					// An empty errorTip is treated as 1 (no such user). A non-numeric value makes
					// Byte.parseByte throw, which the catch below turns into the failure toast.
					// For example, "3" parses to 3 and takes the wrong-password branch.
					Byte errorTip;
					if( resultJson.getString("errorTip").length() == 0 ){
						errorTip = (byte)1;
					}
					else{
						errorTip = Byte.parseByte( resultJson.getString("errorTip") );
					}
					
					switch( errorTip ){
					case 0:
						JSONObject userInfo = resultJson.getJSONObject("userMsg");
						loginSuccessFunc( userInfo );
						break;
					case 1:
						if( activity != null ){
							FenriVelCommon.showAlert(activity, 
									getResources().getString(R.string.activity_login_no_user));
						}
						enableLogin( true );
						break;
					case 2:
						if( activity != null ){
							FenriVelCommon.showAlert(activity, 
									ActivityLogin.this.getResources().getString(R.string.activity_login_locked));
						}
						enableLogin( true );
						break;
					// remainLoginCount is read as text. "0" keeps the button disabled and shows
					// the limit alert; "2" shows the front string + "2" + the behind string and
					// re-enables login.
					case 3:
						String remainLoginCount = resultJson.getString("remainLoginCount");
						if( remainLoginCount.equals("0") ){
							enableLogin( false );
							if( activity != null ){
								FenriVelCommon.showAlert(activity,
										ActivityLogin.this.getResources().getString( R.string.activity_login_pwd_error_limit) );
							}
						}
						else{
							if( activity != null ){
								FenriVelCommon.showAlert(activity, 
									ActivityLogin.this.getResources().getString(R.string.activity_login_pwd_error_remain_front) +
									remainLoginCount + activity.getResources().getString(R.string.activity_login_pwd_error_remain_behind));
							}
							enableLogin( true );
						}
						break;
					// Any other code shows nothing, and the button stays disabled from
					// onPreExecute.
					default:
						break;
					}
					
				}catch( Exception e )
				{
					System.out.println( e.getMessage() );
					if( activity != null ){
						FenriVelCommon.showToast(activity, 
								activity.getResources().getString(R.string.activity_login_failed), Toast.LENGTH_SHORT);
					}
					enableLogin( true );
				}
			}
			else{
				FenriVelCommon.showToast(activity, 
						ActivityLogin.this.getResources().getString(R.string.activity_login_failed), Toast.LENGTH_SHORT);
				enableLogin(true);
			}
		}
	}
	
	/**
	 * Registers the bound user's session on a background thread; the reply is not used, and the
	 * button stays disabled until PortalSessionAsyncTask re-enables it.
	 */
	class MonitorSessionAsyncTask extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			enableLogin( false );
		}

		@Override
		protected String doInBackground( String... params ) {
			String resultData = "null";
			try{
				resultData = HttpClientHelper.mornitorSession( params[0] , params[1] , params[2]);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
		}
		
	}
	
	
	//request portal session
	class PortalSessionAsyncTask extends AsyncTask<String,Void,String>{

		/**
		 * Receives the user name, user id, the fixed "1", the bound user id and the bound user
		 * type as params[0] to params[4].
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			enableLogin( false );
		}

		@Override
		protected String doInBackground( String... params ) {
			String resultData = "null";
			try{
				resultData = HttpClientHelper.portalSession( params[0] , params[1] ,
						params[2] , params[3] , params[4]);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return resultData;
		}

		@Override
		protected void onPostExecute( String result ) {
			super.onPostExecute( result );
			// Runs regardless of the reply's content: it re-enables the button and calls finish.
			enableLogin( true );
			finish();
		}
	}
}
