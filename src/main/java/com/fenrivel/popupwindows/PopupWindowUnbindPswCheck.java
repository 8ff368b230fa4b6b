/*
 * Password prompt shown over the professional user screen before an unbind. The cancel button
 * closes the window. The unbind button reads the typed password, hashes it with MD5 and compares
 * it with the logged-in author's stored hash, calling the activity's unbind only on a match. After
 * a failed check the window stays open so the user can retype.
 */
package com.fenrivel.popupwindows;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivel.R;
import com.fenrivel.activity.ActivityMyProfessionalUser;
import com.fenrivel.util.MD5;
import com.fenrivel.util.FenriVelApp;
import com.fenrivel.util.FenriVelCommon;

public class PopupWindowUnbindPswCheck extends PopupWindow implements View.OnClickListener {
	/**
	 * Typed as the concrete activity because its unbind method is called directly.
	 */
	private ActivityMyProfessionalUser mContext;
	private View mView;

	private EditText mEditText;
	
	public PopupWindowUnbindPswCheck(ActivityMyProfessionalUser context) {
		super(context);
		this.mContext = context;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_unbind_psw_check, null);

		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);

		initView();
		
		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	private void initView(){
		// 输入框
		mEditText = (EditText) mView.findViewById(R.id.popup_unbind_psw_check_edit);
		
		// 取消
		TextView cancelBtn = (TextView) mView.findViewById(R.id.popup_unbind_psw_check_cancelbtn);
		cancelBtn.setOnClickListener(this);
		// 解绑
		TextView unbindBtn = (TextView) mView.findViewById(R.id.popup_unbind_psw_check_unbindbtn);
		unbindBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_unbind_psw_check_cancelbtn:
			this.dismiss();
			break;
		case R.id.popup_unbind_psw_check_unbindbtn:
			// This path does not dismiss the window itself.
			unbind();
		}
	}
	
	private void unbind(){
		String usrPwd = mEditText.getText().toString();
		
		// 判断输入密码是否为空
		if (TextUtils.isEmpty(usrPwd)) {
			FenriVelCommon.showToast(mContext,
					mContext.getString(R.string.myprofessionaluser_unbind_inputpsw), Toast.LENGTH_SHORT);
			return;
		}
		
		// 计算输入密码的MD5值
		usrPwd = MD5.encryptStrByMD5(usrPwd);
		
		// 判断密码是否正确
		if (!TextUtils.equals(usrPwd, FenriVelApp.getAuthor().getUserMd5Pwd())) {
			FenriVelCommon.showToast(mContext,
					mContext.getString(R.string.myprofessionaluser_unbind_inputpsw_error), Toast.LENGTH_SHORT);
			return;
		}
		
		//解除绑定
		mContext.unbind();
	}
}
