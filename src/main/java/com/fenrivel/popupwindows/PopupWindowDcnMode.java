/*
 * Lets the user pick one of two modes, 0 for cool and 1 for warm, in a full-screen popup, and
 * leaves the value in the public mModeResult. Every click ends in setMode, which stores the value
 * and dismisses.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;

public class PopupWindowDcnMode extends PopupWindow implements View.OnClickListener {
	
	
	private Activity 			mContext;
	private View 				mView;
	
	private int					mCurrentMode = -1;
	/**
	 * Stays -1 until a click; cancel or a backdrop tap stores the mode passed in, so the caller
	 * then sees the previous mode rather than -1.
	 */
	public	int					mModeResult = -1;

	public PopupWindowDcnMode(Activity context, int currentMode) {
		super(context);
		mContext = context;
		mCurrentMode = currentMode;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView  = inflater.inflate(R.layout.popup_dcn_mode_selector, null);
		
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		
		// Scales a 200-pixel reference height on a 1280-pixel screen; a 1920-pixel display gives
		// 1920*200/1280 = 300.
		int height = h*200/1280;
		// 初始化
		initView(height);
		
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
	
	private void initView(int baseHeight){
		TextView cold = (TextView)mView.findViewById(R.id.popup_dcn_mode_cool);
		// Each option is 10/33 of the base height with integer division; base 300 gives 3000/33 =
		// 90 pixels.
		int h = 10 * baseHeight/33;
		cold.setHeight(h);
		cold.setGravity(Gravity.CENTER);
		cold.setOnClickListener(this);
		
		TextView warm = (TextView)mView.findViewById(R.id.popup_dcn_mode_warm);
		warm.setHeight(h);
		warm.setGravity(Gravity.CENTER);
		warm.setOnClickListener(this);
		
		TextView cancel = (TextView)mView.findViewById(R.id.popup_dcn_mode_cancel);
		cancel.setHeight(h);
		cancel.setGravity(Gravity.CENTER);
		cancel.setOnClickListener(this);
		
		RelativeLayout layout = (RelativeLayout)mView.findViewById(R.id.popup_dcn_mode_selector);
		layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int mode = mCurrentMode;
		switch(v.getId()){
		case R.id.popup_dcn_mode_cancel:
		// For these two ids mode keeps mCurrentMode, and dismiss runs here and again in setMode.
		case R.id.popup_dcn_mode_selector:
			dismiss();
			break;
		case R.id.popup_dcn_mode_cool:
			mode = 0;
			break;
		case R.id.popup_dcn_mode_warm:
			mode = 1;
			break;
		}
		
		setMode(mode);
	}
	
	private void setMode(int mode){
		mModeResult = mode;
		dismiss();
	}

}
