/*
 * Shows a full-screen popup with a transparent background and one message passed to the
 * constructor. It sets no listeners and never dismisses itself.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivel.R;

public class PopupWaiting extends PopupWindow {

	private Activity 			mContext;
	private View 				mView;
	

	public PopupWaiting(Activity context, String msg) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView  = inflater.inflate(R.layout.popup_waiting, null);
		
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
		
		initView(msg);
	}
	
	/**
	 * Public, so calling it again replaces the message after construction; the TextView is looked
	 * up on every call.
	 */
	public void initView(String msg){
		TextView msgText = (TextView)mView.findViewById(R.id.popup_waiting_msg);
		msgText.setText(msg);
	}

}
