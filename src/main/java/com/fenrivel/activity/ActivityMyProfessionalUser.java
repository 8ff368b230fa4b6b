/*
 * Shows the professional-user binding screen and runs the network calls that bind, unbind or
 * re-check that binding. When the stored bind name is "demo", a bind form is shown with type, name
 * and password fields and a QR-scan entry; otherwise an unbind view shows the current binding with
 * unbind and change-password buttons. check() queries the server and keeps the reply in
 * bindUserResultEntity, which bind() then sends back, and bindCode() does the same from a scanned
 * QR code. Each successful bind or unbind posts the new binding through notifyMessage(), sets the
 * push alias and finishes the activity.
 */
package com.fenrivel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenrivel.R;
import com.fenrivel.base.KEBaseActivity;
import com.fenrivel.entity.BindUserResultEntity;
import com.fenrivel.http.HttpClientHelper;
import com.fenrivel.popupwindows.PopupWindowCheckResult;
import com.fenrivel.popupwindows.PopupWindowModifyProPsw;
import com.fenrivel.popupwindows.PopupWindowUnbindPswCheck;
import com.fenrivel.popupwindows.PopupWindowUserTypeSelect;
import com.fenrivel.task.GlobalHandler;
import com.fenrivel.util.MD5;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

/**
 * Title: ActivityMyProfessionalUser.java
 * Description: 我的市场用户页面
 * 判断当前是绑定还是未绑定状态，利用对应的布局文件填充内容布局
 *
 */
public class ActivityMyProfessionalUser extends KEBaseActivity implements View.OnClickListener{
	public static String TAG = ActivityMyProfessionalUser.class.getSimpleName();
	
	/*当前页面的填充布局*/
	private View view = null;
	
	/*服务器返回的绑定用户的姓名 (如果是未绑定状态，默认用户名为demo，不显示；
	 绑定状态下用于在未绑定布局显示当前的绑定用户名称)*/
	private String mBindUserName = "";
	/*当前用户ID*/
	private int mUserId = -1;
	/*查询的市场用户用户类型*/
	private int mUserTypeCode = 0;
	
	/**
	 * Server reply from check() or bindCode(); bind() reads its userType and userId, so a query
	 * must succeed before binding.
	 */
	private BindUserResultEntity bindUserResultEntity = null;
	
	/*查询的用户名*/
	private TextView mUserName;
	/*查询的用户类型*/
	private TextView mUserType;
	/*检查按钮*/
	private Button checkBtn;
	/*解除绑定按钮*/
	private Button unbindBtn;
	/*修改密码*/
	private Button modifypsw;
	/**
	 * Container that receives whichever of the two inflated layouts initView() chooses.
	 */
	private LinearLayout mParentLayout;
	/*二维码绑定*/
	private RelativeLayout scanBind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_professional_user);
		
		// "demo" marks the unbound state; initView() picks the layout by comparing against it.
		mBindUserName = FenriVelApp.getAuthor().getBindUserName();
		mUserId = FenriVelApp.getAuthor().getUserId();
		
		initView();
	}

	/**
	 * 方法描述：初始化View
	 */
	protected void initView() {
		mParentLayout = (LinearLayout)findViewById(R.id.activity_my_professional_user_ll);
		
		RelativeLayout mBackBtn = (RelativeLayout)findViewById(R.id.activity_myprofessionaluser_back);
		mBackBtn.setOnClickListener(this);
		
		scanBind = (RelativeLayout)findViewById(R.id.qr_scan_bind_rl);
		scanBind.setOnClickListener(this);
		
		LayoutInflater inflater = getLayoutInflater();
		// A null bind name fails this comparison, so it falls to the unbind layout and is handled
		// at the empty-name branch below.
		if(TextUtils.equals(mBindUserName, "demo")) {
			scanBind.setVisibility(View.VISIBLE);
			// Inflated with no parent and attached at the end of initView(); only the widgets of
			// the chosen layout get fields and listeners, so checkBtn and mUserType stay null in
			// the unbind state.
			view = inflater.inflate(R.layout.view_my_professional_user_bind, null);
		
			LinearLayout userTypeselectLl = (LinearLayout)view.findViewById(R.id.myprofessionaluser_usertype_ll);
			userTypeselectLl.setOnClickListener(this);
			
			mUserType = (TextView)view.findViewById(R.id.myprofessionaluser_usertype);
			checkBtn = (Button)view.findViewById(R.id.myprofessionaluser_checkbtn);
			checkBtn.setOnClickListener(this);
		} else {
			scanBind.setVisibility(View.GONE);
			view = inflater.inflate(R.layout.view_my_professional_user_unbind, null);
			TextView bindUserName = (TextView)view.findViewById(R.id.myprofessionaluser_unbind_username);
			if(null != mBindUserName && !TextUtils.isEmpty(mBindUserName)) {
				// With a real name the label reads realName（bindName）, for example "Name（user01）";
				// without one it shows the bind name alone.
				if(FenriVelApp.getAuthor().getBindRealName() != null && !TextUtils.isEmpty(FenriVelApp.getAuthor().getBindRealName()))
					bindUserName.setText(FenriVelApp.getAuthor().getBindRealName() + "（" + mBindUserName + "）");
				else
					bindUserName.setText(mBindUserName);
			} else {
				// An empty or null bind name shows the "no professional user" string instead of a
				// name.
				bindUserName.setText(this.getResources().getString(R.string.myprofessionaluser_bind_no_professional_user));
			}
			
			unbindBtn = (Button)view.findViewById(R.id.myprofessionaluser_unbindbtn);
			unbindBtn.setOnClickListener(this);
			
			modifypsw = (Button)view.findViewById(R.id.myprofessionaluser_modify_psw);
			modifypsw.setOnClickListener(this);
		}
		
		mParentLayout.addView(view);
	}
	
	@Override
	public void onClick(View v) {
		// Only IDs from the layout inflated in initView() can reach here, so each handler can use
		// the fields set in that branch.
		switch(v.getId()) {
		case R.id.activity_myprofessionaluser_back:
			this.finish();
			break;
		case R.id.myprofessionaluser_usertype_ll:
			userTypeSelector();
			break;
		case R.id.myprofessionaluser_checkbtn:
			check();
			break;
		case R.id.myprofessionaluser_unbindbtn:
			unBindPop();
			break;
		case R.id.myprofessionaluser_modify_psw:
			modifyPsw();
			break;
		case R.id.qr_scan_bind_rl:
			Intent intent = new Intent();
			intent.setClass(this,CaptureActivity.class );
			// Request code 1301 is matched in onActivityResult(), which reads the scanned text
			// from the "QRCODE" extra.
			startActivityForResult(intent, 1301);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 方法描述：修改密码
	 */
	private void modifyPsw() {
		PopupWindowModifyProPsw pmp = new PopupWindowModifyProPsw(this);
		pmp.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 方法描述：选择市场用户类型
	 */
	private void userTypeSelector() {
		// The popup gets the currently shown type text, so it can start from the earlier choice.
		PopupWindowUserTypeSelect pw = new PopupWindowUserTypeSelect(this, mUserType.getText().toString());
		pw.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
		// The chosen label and numeric code are copied only when the popup closes; check() reads
		// mUserTypeCode.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mUserType.setText(pw.mUserTypeResult);
				mUserTypeCode = pw.mUserTypeCode;
			}
		});
	}
	
	/**
	 * 方法描述：根据用户类型、用户名称、用户密码查询市场用户信息
	 * 
	 */
	public void check() {
		// The button stays disabled until a validation failure re-enables it or the result popup
		// from showResultPop() is dismissed, which blocks parallel queries.
		checkBtn.setEnabled(false);
		
		mUserName = (EditText)view.findViewById(R.id.myprofessionaluser_username_edit);
		String userName = mUserName.getText().toString();
		
		EditText inputPassword = (EditText)view.findViewById(R.id.myprofessionaluser_psw_edit);
		String strPsw = inputPassword.getText().toString();
		
		// mUserTypeCode starts at 0, so a value of 0 or less means no type has been picked yet.
		if(mUserTypeCode <= 0) {
			FenriVelCommon.showToast(this, this.getString(R.string.myprofessionaluser_usertype_hint), Toast.LENGTH_SHORT);
			checkBtn.setEnabled(true);
			return;
		}
		
		if(TextUtils.isEmpty(userName)) {
			FenriVelCommon.showToast(this, this.getString(R.string.myprofessionaluser_username_hint), Toast.LENGTH_SHORT);
			checkBtn.setEnabled(true);
			return;
		}
		
		if(TextUtils.isEmpty(strPsw)) {
			FenriVelCommon.showToast(this, this.getString(R.string.myprofessionaluser_psw_hint), Toast.LENGTH_SHORT);
			checkBtn.setEnabled(true);
			return;
		}
		
		//隐藏键盘
		hideInput();
		
		// Runs with parameters (userName, type code as a string, MD5 hash of the password), so the
		// plain password is never passed to HttpClientHelper.
		new AsyncTask<String, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// If the request throws, the literal "null" is returned; it is not empty, so it
				// still goes on to JSON parsing.
				String result = "null";
				try {
					result = HttpClientHelper.queryProfessionUserInfo(params[0], params[1], params[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
 			}
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(null != result && !TextUtils.isEmpty(result)) {
					bindUserResultEntity = JSON.parseObject(result, BindUserResultEntity.class);
					if(null != bindUserResultEntity) {
						// Codes 0, 1 and 2 map to popups with the same reason number; any other
						// code shows no popup, so checkBtn is not re-enabled.
						switch(bindUserResultEntity.errorCode) {
						case 0:
							/*查询用户成功*/
							showResultPop(true, 0);
							break;
						case 2:
							/*多用户查询数据都异常*/
							showResultPop(false, 2);
							break;
						case 1:
							/*密码不正确*/
							showResultPop(false, 1);
							break;
						}
					} else {
						// Reason 3 covers both an unparsable reply and an empty one.
						showResultPop(false, 3);
					}
				} else {
					/*查询失败*/
					showResultPop(false, 3);
				}
			}
			
		}.execute(userName, Integer.toString(mUserTypeCode), MD5.encryptStrByMD5(strPsw));
	}
	
	/**
	 * 方法描述：显示查询结果
	 * @param result
	 * true  查询成功
	 * false 查询失败
	 * @param reason
	 * errorCode: 错误代码
	 * 0: 查询用户成功
	 * 1: 密码不正确
	 * 2: 多用户查询数据都异常
	 * 3：查询失败(网络异常等)
	 */
	protected void showResultPop(boolean result,int reason) {
		PopupWindowCheckResult pw = new PopupWindowCheckResult(this, result, reason);
		pw.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
		// This dismiss listener is what re-enables checkBtn after the check() disabled it.
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				checkBtn.setEnabled(true);
			}
		});
	}
	/**
	 * 方法描述：发送Message到Global Handler进行更新全局绑定信息
	 * @param bindFlag
	 */
	protected void notifyMessage(boolean bindFlag, int userType,int userId,String bindUserName, String bindUserTrueName) {
		// 发送Message到Global Handler进行更新全局绑定信息
		Bundle data = new Bundle();
		// The bundle pairs the logged-in account's own fields from FenriVelApp.getAuthor() with
		// the new binding values given as parameters.
		data.putInt("userType", FenriVelApp.getAuthor().getUserType());
		data.putInt("userId", FenriVelApp.getAuthor().getUserId());
		data.putString("userName", FenriVelApp.getAuthor().getUserName());
		data.putString("MD5PassWord", FenriVelApp.getAuthor().getUserMd5Pwd());
		data.putBoolean("bindFlag", bindFlag);
		data.putInt("bindUserType", userType);
		data.putInt("bindUserId", userId);
		data.putString("bindUserName", bindUserName);
		data.putBoolean("isLocked", FenriVelApp.getAuthor().isLocked);
		data.putString("bindUserTrueName", bindUserTrueName);
		
		Message msg = new Message();
		// Message code 1, carrying this bundle, is sent to a new GlobalHandler built for this
		// activity.
		msg.what = 1;
		msg.setData(data);
		
		GlobalHandler gHandler = new GlobalHandler(this);
		gHandler.sendMessage(msg);
	}
	
	/**
	 * 方法描述：向服务器发送绑定用户消息
	 */
	public void bind() {
		// Without a prior successful query there are no userType or userId values to send, so it
		// returns silently.
		if(null == bindUserResultEntity)	return;

		new AsyncTask<String, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.bindProfessionUser(params[0], params[1], params[2]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The server replies with a JSON string literal, so the match includes the quote
				// characters; the "null" fallback never matches and counts as a failure.
				if(null != result && !TextUtils.isEmpty(result) && result.equals("\"success\"")) {
					/*绑定成功*/
					FenriVelCommon.showAlert(ActivityMyProfessionalUser.this, ActivityMyProfessionalUser.this.getResources().getString(R.string.myprofessionaluser_bind_success));
					// mUserName was found in check(), so bind() must follow a check() on the bind
					// layout.
					notifyMessage(true, bindUserResultEntity.userType, bindUserResultEntity.userId, mUserName.getText().toString(), bindUserResultEntity.bindUserTrueName);
					/*通过设置别名实现推送分区 */
					FenriVelCommon.setAlias(FenriVelApp.getAppContext(), mUserName.getText().toString());
					// Finishing the activity means the next visit re-reads the bind name in
					// onCreate() and shows the matching layout.
					finish();
				} else {
					/*绑定失败*/
					FenriVelCommon.showAlert(ActivityMyProfessionalUser.this, ActivityMyProfessionalUser.this.getResources().getString(R.string.myprofessionaluser_bind_failed));
					return;
				}
			}
			
		}.execute(Integer.toString(mUserId), Integer.toString(bindUserResultEntity.userType), Integer.toString(bindUserResultEntity.userId));
	}
	
	/**
	 * 方法描述：解绑密码验证
	 */
	private void unBindPop() {
		PopupWindowUnbindPswCheck pw = new PopupWindowUnbindPswCheck(this);
		pw.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 方法描述：向服务器发送解除绑定用户消息
	 */
	public void unbind() {
		// Only the current user ID is sent; the server reply must be the quoted "success" string.
		new AsyncTask<String, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.cancelbindProfessionUser(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(null != result && !TextUtils.isEmpty(result) && result.equals("\"success\"")) {
					/*解除成功*/
					FenriVelCommon.showAlert(ActivityMyProfessionalUser.this, ActivityMyProfessionalUser.this.getResources().getString(R.string.myprofessionaluser_unbind_success));
					// Resets the global binding to the default account values: type 30, id 1, name
					// "demo" and an empty real name.
					notifyMessage(true, 30, 1, "demo", "");
					
					// 推送分区恢复到默认设置
					FenriVelCommon.setAlias(FenriVelApp.getAppContext(), "demo");
					
					finish();
				} else {
					/*解除失败*/
					FenriVelCommon.showAlert(ActivityMyProfessionalUser.this, ActivityMyProfessionalUser.this.getResources().getString(R.string.myprofessionaluser_unbind_failed));
					return;
				}
			}
			
		}.execute(Integer.toString(mUserId));
	}
	
	private void hideInput() {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hiding is skipped when the input method manager reports no active input.
		if (imm.isActive()) {
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan with a non-null intent triggers binding; a cancelled scan leaves
		// the screen unchanged.
		if(requestCode == 1301) {
			if(resultCode == RESULT_OK) {
				if(data != null) {
					String result = data.getStringExtra("QRCODE");
					bindCode(result);
				}
			}
		}
	}

	/**
	 *方法描述：通过二维码绑定
	 */
	private void bindCode(final String str) {
		
		// Sends the current user ID and the raw scanned string; unlike check(), no form fields are
		// used.
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result = "null";
				try {
					result = HttpClientHelper.bindProfessionUserByCode(params[0], params[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(null != result && !TextUtils.isEmpty(result)) {
					bindUserResultEntity = JSON.parseObject(result, BindUserResultEntity.class);
					// A reply that cannot be parsed, or any non-zero errorCode, ends in the
					// failure alert.
					if(null == bindUserResultEntity || bindUserResultEntity.errorCode != 0) {
						/*绑定失败*/
						FenriVelCommon.showAlert(ActivityMyProfessionalUser.this, ActivityMyProfessionalUser.this.getResources().getString(R.string.myprofessionaluser_bind_failed));
						return;
					}
					/*二维码绑定的用户类型固定设为30*/
					bindUserResultEntity.userType = 30;
					
					FenriVelCommon.showToast(ActivityMyProfessionalUser.this, getResources().getString(R.string.myprofessionaluser_bind_success), Toast.LENGTH_SHORT);
					// The bound name comes from the server entity because no username was typed in
					// this path; the user type was set to 30 just above.
					notifyMessage(true, bindUserResultEntity.userType, bindUserResultEntity.userId, bindUserResultEntity.username, bindUserResultEntity.bindUserTrueName);
					/*通过设置别名实现推送分区 */
					FenriVelCommon.setAlias(FenriVelApp.getAppContext(), bindUserResultEntity.username);
					finish();
				} else {
					/*绑定失败*/
					FenriVelCommon.showAlert(ActivityMyProfessionalUser.this, ActivityMyProfessionalUser.this.getResources().getString(R.string.myprofessionaluser_bind_failed));
					return;
				}
			}
		}.execute(Integer.toString(mUserId),str);
		
	}
}
