/*
 * Lets the user pick a target temperature on a five-row wheel and leaves it in the public
 * mTempResult when submitted. The mode passed in picks the range: 0 gives 10 to 30 ℃, and any
 * other value gives 30 to 75 ℃. Cancel dismisses with mTempResult still -1. Submit reads the
 * selected label, strips the unit and parses the number.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenrivel.R;
import com.fenrivel.base.MyWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;

public class PopupWindowDcnTemperature extends PopupWindow implements View.OnClickListener {
	
	private Activity 			mContext;
	private View 				mView;
	
	private WheelView			mWheelView;
	
	public	int					mTempResult = -1;
	private int					mMode = 0; // 0 --- cool, 1 --- hot
	

	public PopupWindowDcnTemperature(Activity context, int mode) {
		super(context);
		mContext = context;
		mMode = mode;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView  = inflater.inflate(R.layout.popup_dcn_temperature_selector, null);
		
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(h);
		
		// 初始化
		initView();
		
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
	
	private void initView(){
		mView.findViewById(R.id.popup_dcn_temperature_selector_cancel).setOnClickListener(this);
		mView.findViewById(R.id.popup_dcn_temperature_selector_submit).setOnClickListener(this);
		mWheelView = (WheelView)mView.findViewById(R.id.popup_dcn_temperature_wheelview);
		mWheelView.setWheelAdapter(new MyWheelAdapter(mContext));
		mWheelView.setWheelSize(5);
		mWheelView.setSkin(WheelView.Skin.Holo);
		if(mMode == 0){
			mWheelView.setWheelData(createCoolArrays());
		}else{
			mWheelView.setWheelData(createWarmArrays());
		}
		// Index 2 is preselected, which is 12℃ in cool mode and 32℃ in warm mode.
		mWheelView.setSelection(2);
		
		WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
		style.backgroundColor = Color.WHITE;
		style.textColor = Color.BLACK;
		style.selectedTextColor = mContext.getResources().getColor(R.color.dcn_text_color);
		mWheelView.setStyle(style);
		
		RelativeLayout layout = (RelativeLayout)mView.findViewById(R.id.popup_dcn_temperature_selector);
		layout.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.popup_dcn_temperature_selector_cancel:
			dismiss();
			break;
		case R.id.popup_dcn_temperature_selector_submit:
			setTemp();
			break;
		}
	}
	
	private ArrayList<String> createCoolArrays(){
		ArrayList<String> list = new ArrayList<String>();
		// The upper bound is exclusive, giving 21 entries from 10℃ to 30℃.
		for(int i=10; i<31; i++){
			list.add(Integer.toString(i)+"℃");
		}
		return list;
	}
	
	private ArrayList<String> createWarmArrays(){
		ArrayList<String> list = new ArrayList<String>();
		// The upper bound is exclusive, giving 46 entries from 30℃ to 75℃.
		for(int i=30; i<76; i++){
			list.add(Integer.toString(i)+"℃");
		}
		return list;
	}
	
	/**
	 * Turns the selected label back into a number: "25℃" becomes "25" and then 25, stored before
	 * the popup is dismissed.
	 */
	private void setTemp(){
		String temp = (String)mWheelView.getSelectionItem();
		temp = temp.replace("℃", "");
		mTempResult = Integer.valueOf(temp);
		dismiss();
	}

}
