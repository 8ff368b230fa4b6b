/*
 * Edits a single profile field selected by the "InfoType" byte extra (0 for nickname, 1 for
 * email), with the EditText prefilled from the "Info" extra. Save checks the network, ignores
 * empty input, then sends the user id and the text through HttpClientHelper on a background task.
 * Only a reply equal to "\"success\"" counts as success; it returns the text as "MODIFYINFO" with
 * RESULT_OK and closes the screen. Any other reply leaves the screen open and shows nothing.
 */
package com.fenrivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class ActivityModifyUserInfoPage extends KEBaseActivity implements View.OnClickListener {

	public static String TAG = ActivityModifyUserInfoPage.class.getSimpleName();
	private EditText mEdit;
	/**
	 * Holds -1 until initView reads the logged-in author's id; it is sent as a decimal string with
	 * each update.
	 */
	private int mUserID = -1;
	private byte mInfotype = 0;
	private String mOldInfo = "";
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_modify_infopage);
		initView();
	}
	
	protected void initView()
	{
		mUserID = FenriVelApp.getAuthor().getUserId();
		mInfotype = getIntent().getByteExtra("InfoType", (byte)0);
		mOldInfo = getIntent().getStringExtra("Info");
		
		RelativeLayout vBack = (RelativeLayout)findViewById(R.id.activity_my_modify_infopage_back);
		vBack.setOnClickListener(this);
		
		RelativeLayout vSave = (RelativeLayout)findViewById(R.id.activity_my_modify_infopage_save);
		vSave.setOnClickListener(this);
		
		TextView vTitle = (TextView)findViewById(R.id.activity_my_modify_infopage_title);
		TextView vTips = (TextView)findViewById(R.id.activity_my_modify_infopage_tips);
		
		mEdit = (EditText)findViewById(R.id.activity_my_modify_infopage_edittext);
		mEdit.setText(mOldInfo);
		
		// An InfoType other than 0 or 1 keeps the layout's default title, tips and input type, and
		// modify then sends nothing.
		switch( mInfotype )
		{
		case 0:
			vTitle.setText(this.getString(R.string.activity_my_infopage_nickname_modify));
			vTips.setText(this.getString(R.string.activity_my_infopage_nickname_modify_tips));
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case 1:
			vTitle.setText(this.getString(R.string.activity_my_infopage_email_modify));
			vTips.setText(this.getString(R.string.activity_my_infopage_email_modify_tips));
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		default:break;
		}
		
	}

	@Override
	public void onClick( View v ) {
		switch( v.getId() )
		{
		case R.id.activity_my_modify_infopage_back:
			this.finish();
			break;
		case R.id.activity_my_modify_infopage_save:
			modify();
			break;
		default:break;
		}
	}

	private void modify()
	{
		if( !FenriVelCommon.netWorkStatusCheck(this) )
		{
			return;
		}
		
		// Empty input returns silently, so the save control does nothing until some text is
		// entered.
		String inputString = mEdit.getText().toString();
		if( TextUtils.isEmpty( inputString ) )
		{
			return;
		}
		
		switch( mInfotype )
		{
		case 0:
			saveNickName();
			break;
		case 1:
			saveEmail();
			break;
		default:break;
		}
	}
	
	private void saveNickName()
	{
		// params[0] is mUserID as a decimal string and params[1] the field text at the time
		// execute is called; doInBackground returns "null" if the helper throws.
		new AsyncTask<String, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground( String... params ) {
				String resultData = "null";
				try{
					resultData = HttpClientHelper.updateNickName( params[0], params[1] );
				}catch( Exception e )
				{
					e.printStackTrace();
				}
				return resultData;
			}

			@Override
			protected void onPostExecute( String result ) {
				super.onPostExecute( result );
				Activity activity = (Activity)ActivityModifyUserInfoPage.this;
				if( result != null && !TextUtils.isEmpty( result ) )
				{
					// The reply is compared with a JSON-quoted string, so a body of "success"
					// including its quotes matches, while a bare success does not.
					if( result.equals("\"success\"") && activity != null )
					{
						modifySuccess();
						// The new nickname is also cached in FenriVelApp, read again from the
						// EditText.
						FenriVelApp.setNickName( mEdit.getText().toString() );
					}
				}
			}
		}.execute( Integer.toString(mUserID),mEdit.getText().toString() );
	}
	
	private void saveEmail()
	{
		// Same request pattern as saveNickName, but it calls updateEmail.
		new AsyncTask<String, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground( String... params ) {
				String resultData = "null";
				try{
					resultData = HttpClientHelper.updateEmail( params[0], params[1] );
				}catch( Exception e )
				{
					e.printStackTrace();
				}
				return resultData;
			}

			@Override
			protected void onPostExecute( String result ) {
				super.onPostExecute( result );
				Activity activity = (Activity)ActivityModifyUserInfoPage.this;
				if( result != null && !TextUtils.isEmpty( result ) )
				{
					if( result.equals("\"success\"") && activity != null )
					{
						// Unlike the nickname path, the email is not cached locally; only the
						// caller receives it through the result intent.
						modifySuccess();
					}
				}
			}
		}.execute( Integer.toString(mUserID),mEdit.getText().toString() );
	}
	
	/**
	 * The caller reads the edited text from the "MODIFYINFO" extra when handling RESULT_OK.
	 */
	private void modifySuccess()
	{
		Intent datanitn = new Intent();
		datanitn.putExtra("MODIFYINFO", mEdit.getText().toString());
		setResult(RESULT_OK, datanitn);
		finish();
	}

	
	
	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
