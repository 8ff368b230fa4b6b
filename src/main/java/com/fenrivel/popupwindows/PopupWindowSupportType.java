/*
 * Full-screen picker for a support request type: consult, advise, complain or report. Each option
 * stores its localized label in mSupportResult and a code from 0 to 3 in mSupportTypeId, then the
 * window closes. Both fields are public and start from the values passed to the constructor.
 * Tapping the surrounding container closes the window with the fields unchanged.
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

public class PopupWindowSupportType extends PopupWindow implements View.OnClickListener {
	private Activity mContext;
	private View mView;

	/**
	 * Set from the constructor argument, so dismissing without a choice leaves the caller's
	 * previous label and id in place.
	 */
	public String mSupportResult = "";
	public int mSupportTypeId = -1;

	public PopupWindowSupportType(Activity context, String supportResult, int typeId) {
		super(context);
		this.mContext = context;
		this.mSupportResult = supportResult;
		this.mSupportTypeId = typeId;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		mView = inflater.inflate(R.layout.popup_support_type_selector, null);

		// 设置弹出窗体的View
		this.setContentView(mView);
		
		// Using the full display size lets the outer container catch taps around the options.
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
		// 咨询
		TextView consultText = (TextView) mView.findViewById(R.id.popup_supporttype_selector_consult);
		consultText.setOnClickListener(this);
		// 建议
		TextView advisetext = (TextView) mView.findViewById(R.id.popup_supporttype_selector_advise);
		advisetext.setOnClickListener(this);
		// 投诉
		TextView complainText = (TextView) mView.findViewById(R.id.popup_supporttype_selector_complain);
		complainText.setOnClickListener(this);
		// 举报
		TextView reportText = (TextView) mView.findViewById(R.id.popup_supporttype_selector_report);
		reportText.setOnClickListener(this);
		
		RelativeLayout rl = (RelativeLayout) mView.findViewById(R.id.popup_supporttype_selector);
		rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_supporttype_selector_consult:
			mSupportResult = mContext.getString(R.string.activity_support_consult);
			// Codes follow the order in which initView registers the options: consult 0, advise 1,
			// complain 2, report 3.
			mSupportTypeId = 0;
			break;
		case R.id.popup_supporttype_selector_advise:
			mSupportResult = mContext.getString(R.string.activity_support_advise);
			mSupportTypeId = 1;
			break;
		case R.id.popup_supporttype_selector_complain:
			mSupportResult = mContext.getString(R.string.activity_support_complain);
			mSupportTypeId = 2;
			break;
		case R.id.popup_supporttype_selector_report:
			mSupportResult = mContext.getString(R.string.activity_support_report);
			mSupportTypeId = 3;
			break;
		case R.id.popup_supporttype_selector:
			this.dismiss();
			break;
		default:
			break;
		}
		
		// Runs after every case, so any tap, including one that reaches the default case, closes
		// the window.
		this.dismiss();
	}
}
