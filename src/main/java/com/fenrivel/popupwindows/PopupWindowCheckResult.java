/*
 * Shows the outcome of a bind check as a full-screen popup whose layout and buttons depend on the
 * ok flag, and passes the user's choice back to the ActivityMyProfessionalUser that created it.
 * The constructor inflates either the success or the failure layout and wires its buttons before
 * sizing the window. onClick dismisses on either cancel button and calls check() after dismissing
 * on recheck. On the success screen it calls bind() without dismissing.
 */
package com.fenrivel.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityMyProfessionalUser;

public class PopupWindowCheckResult extends PopupWindow implements View.OnClickListener {
	
	private ActivityMyProfessionalUser 		mContext;
	private View 				mView;
	
	/**
	 * Error code from the caller; only the failure layout reads it.
	 */
	private int	mErrorCode = -1;
	

	public PopupWindowCheckResult(ActivityMyProfessionalUser context, boolean ok, int code) {
		super(context);
		mContext = context;
		mErrorCode = code;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the chosen layout's buttons are wired, so onClick receives ids from just one of the
		// two button pairs.
		if(ok){
			mView  = inflater.inflate(R.layout.popup_bind_check_result_ok, null);
			initOK();
		}else{
			mView  = inflater.inflate(R.layout.popup_bind_check_result_failed, null);
			initFailed();
		}
		
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
	
	private void initOK(){
		((TextView)mView.findViewById(R.id.popup_bind_check_result_ok_cancelbtn)).setOnClickListener(this);
		((TextView)mView.findViewById(R.id.popup_bind_check_result_ok_bindbtn)).setOnClickListener(this);
	}
	
	private void initFailed(){
		((TextView)mView.findViewById(R.id.popup_bind_check_result_failed_cancelbtn)).setOnClickListener(this);
		((TextView)mView.findViewById(R.id.popup_bind_check_result_failed_recheckbtn)).setOnClickListener(this);
		
		TextView content = (TextView)mView.findViewById(R.id.popup_bind_check_result_failed_content);
		// Code 1 means a wrong password and 2 no single matching user. Any other code keeps the
		// layout's own text.
		switch(mErrorCode){
		case 1:
			content.setText("密码错误");
			break;
		case 2:
			content.setText("用户不存在");
			break;
		case -1:
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.popup_bind_check_result_failed_cancelbtn:
			dismiss();
			break;
		case R.id.popup_bind_check_result_failed_recheckbtn:
			dismiss();
			mContext.check();
			break;
		case R.id.popup_bind_check_result_ok_cancelbtn:
			dismiss();
			break;
		case R.id.popup_bind_check_result_ok_bindbtn:
			// bind() runs without dismissing, so the popup stays visible unless something else
			// closes it.
			mContext.bind();
			break;
		}
	}
}
