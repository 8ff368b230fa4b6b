/*
 * Collects an installation request of name, sex, phone and message and submits it to the server.
 * initView wires the back row, the sex field and the submit button to onClick. The sex field opens
 * a popup, and its choice is copied back when the popup closes. commit checks the network and the
 * fields in turn, then posts the four values through HttpClientHelper on an AsyncTask, shows a
 * toast with the result and closes the screen on success.
 */
package com.fenrivel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupWindowInsatllSex;
import com.fenrivel.util.FenriVelCommon;

/**
 * 安装申请
 */
public class ActivityInsatllRequest extends KEBaseActivity implements View.OnClickListener{

	public static String TAG = ActivityInsatllRequest.class.getSimpleName();
	private EditText mName;         //姓名
	/**
	 * mSex is a TextView, not an input: its text is set from the popup and compared against the
	 * male and female strings in commit.
	 */
	private TextView mSex;          //性别
	private EditText mPhone;        //电话号码
	private EditText mMessage;   //留言
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_request);
		initView();
	}
	
	protected void initView() {
		
		//返回
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.activity_install_request_back);
		backLayout.setOnClickListener(this);
		//名字
		mName = (EditText) findViewById(R.id.activity_install_request_name);
		//性别
		mSex = (TextView) findViewById(R.id.activity_install_request_sex);
		mSex.setOnClickListener(this);;
		//电话
		mPhone = (EditText) findViewById(R.id.activity_install_request_phone);
		//消息
		mMessage = (EditText) findViewById(R.id.activity_install_request_message);
		//提交
		Button commit = (Button) findViewById(R.id.activity_install_request_commit);
		commit.setOnClickListener(this);
		
    }
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_install_request_back:
			 ActivityInsatllRequest.this.finish();
			break;
		 
		case R.id.activity_install_request_sex:
			sexSelect();
			break;
		case R.id.activity_install_request_commit:
			commit();
			break;

		default:
			break;
		}
		
     }

	
	/**
	 * A new popup is built on every sex click. The dismiss listener reads mSexResult through this
	 * field, so it sees the latest popup.
	 */
	private PopupWindowInsatllSex mPopupWindowSex;
	
	private void sexSelect() {

		mPopupWindowSex = new PopupWindowInsatllSex(this, mSex.getText()
				.toString());
		mPopupWindowSex.showAtLocation(this.getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
		// popupWindow消失监听方法
		mPopupWindowSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Whatever mSexResult holds at dismiss becomes the label that commit later maps to
				// a sex code.
				mSex.setText(mPopupWindowSex.mSexResult);
			}
		});
	}
	
	/**
	 * Checks run in this order, and the first one that fails shows its own alert and returns:
	 * network, empty name, empty phone, phone length not 11, empty message. Length counts
	 * characters, so any 10-character phone fails.
	 */
	private void commit() {
		if (!FenriVelCommon.netWorkStatusCheck(this))
			return;

		if(TextUtils.isEmpty(mName.getText().toString())){
			  FenriVelCommon.showAlert(this, getResources().getString(R.string.activity_install_request_name_tip));
			  return;
		 }
		
		 if(TextUtils.isEmpty(mPhone.getText().toString())){
			  FenriVelCommon.showAlert(this, getResources().getString(R.string.activity_install_request_phone_tip));
			  return;
		 }
		 if(mPhone.getText().toString().length()!=11)
		 {		     
		      FenriVelCommon.showAlert(this, getResources().getString(R.string.activity_install_request_phone_error_tip));
			 return;
		 }
		 if(TextUtils.isEmpty(mMessage.getText().toString())){
			 FenriVelCommon.showAlert(this, getResources().getString(R.string.activity_install_request_message_tip));
			 return;
		 }
		 
		
		// sex is sent through Byte.toString: "0" for the male label, "1" for the female label,
		// "-1" for any other text.
		byte sex =-1;  //未知
		
		if(TextUtils.equals(mSex.getText().toString(),
				getString(R.string.activity_my_infopage_sex_male))){
			sex=0;
		}else if(TextUtils.equals(mSex.getText().toString(),
				getString(R.string.activity_my_infopage_sex_female))){
			sex=1;
		}else{
			FenriVelCommon.showAlert(this, getResources().getString(R.string.activity_install_request_sex_tips));
		}		
		
		AsyncTask<String, Void, String> aAddInstallApplication =new AsyncTask<String, Void, String>(){     
	            @Override
	                protected void onPreExecute() {
	                    super.onPreExecute();
	                }
	            @Override
	                protected String doInBackground(String... params) {
	            	// On an exception the string "null" is returned. It never equals the success
	            	// reply, so it produces the failure toast.
	            	String addInstallApplicationResult = "null";
                    try{
                    	addInstallApplicationResult = HttpClientHelper.addInstallApplication(params[0],params[1],params[2],params[3]);
                    }catch(Exception ex){
                    	ex.printStackTrace();
                        return addInstallApplicationResult;  
                    }
	                return addInstallApplicationResult;              }
	            @Override
	                protected void onPostExecute(String result) {
	                    super.onPostExecute(result);
	                    
	                    if (ActivityInsatllRequest.this != null) {
	                        // Success needs the body to be exactly success wrapped in its JSON
	                        // quotes. Anything else, including a null or empty result, shows the
	                        // failure toast and keeps the form open.
	                        if ((result == null) || (TextUtils.isEmpty(result)) || (!result.equals("\"success\""))) {
	                        	FenriVelCommon.showToast(ActivityInsatllRequest.this, ActivityInsatllRequest.this.getString(R.string.activity_request_commit_failed), Toast.LENGTH_SHORT);
	                        }  else {
	                        	FenriVelCommon.showToast(ActivityInsatllRequest.this, ActivityInsatllRequest.this.getString(R.string.activity_request_commit_success), Toast.LENGTH_SHORT);
	                        	// The screen finishes only on success, so the user can correct the
	                        	// form and resubmit after a failure.
	                        	ActivityInsatllRequest.this.finish();
	                        }
	                        
	                    }
	            }
	    	}; 
	    	
	    // This argument order must match doInBackground's params: name, sex code, phone, message.
	    aAddInstallApplication.execute(mName.getText().toString(), Byte.toString(sex),mPhone.getText().toString(), mMessage.getText().toString());   
	
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

}
