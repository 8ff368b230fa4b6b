/*
 * Full-screen picker for the professional user type, offering agent and owner. A tap on either
 * stores its localized label in mUserTypeResult and a numeric code in mUserTypeCode, then closes
 * the window. Tapping the surrounding container closes it with both fields unchanged, and the
 * public fields hold the result after dismissal.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;

public class PopupWindowUserTypeSelect extends PopupWindow implements View.OnClickListener {
	private Activity mContext;
	private View mView;

	public String mUserTypeResult = "";
	/**
	 * Stays 0 until a choice is made, while mUserTypeResult starts with the label passed in; agent
	 * sets 10 and owner sets 30.
	 */
	public int mUserTypeCode = 0;
	
	public PopupWindowUserTypeSelect(Activity context, String userTypeResult) {
		super(context);
		this.mContext = context;
		this.mUserTypeResult = userTypeResult;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mView = inflater.inflate(R.layout.popup_usertype_selector, null);

		// 设置弹出窗体的View
		this.setContentView(mView);
		
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		initView();

	}

	private void initView() {
		RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.popup_myprofessionaluser_usertype_selector);
		// The container is registered too, so a tap outside the two options reaches onClick's
		// default case.
		rl.setOnClickListener(this);
		
		// 代理维护商
		TextView agentText = (TextView) mView.findViewById(R.id.popup_myprofessionaluser_usertype_agent);
		agentText.setOnClickListener(this);
		// 业主
		TextView ownerText = (TextView) mView.findViewById(R.id.popup_myprofessionaluser_usertype_owner);
		ownerText.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_myprofessionaluser_usertype_agent:
			mUserTypeResult = mContext.getString(R.string.myprofessionaluser_usertype_agent);
			mUserTypeCode = 10;
			break;
		case R.id.popup_myprofessionaluser_usertype_owner:
			mUserTypeResult = mContext.getString(R.string.myprofessionaluser_usertype_owner);
			mUserTypeCode = 30;
			break;
		default:
			break;
		}
		
		// Every tap, whether an option was chosen or not, ends here and closes the window.
		this.dismiss();
	}
}
