/*
 * Full-screen popup that shows a caller-supplied message with a single OK button, and pressing OK
 * dismisses it.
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

/**
 * 弹出框
 * 
 */
public class PopupAlert extends PopupWindow implements
		View.OnClickListener {

	private View mView;
	private Activity mContext;
	
	/**
	 * The popup is sized to the whole default display, and setFocusable(true) makes it take input
	 * focus while shown.
	 */
	public PopupAlert(Activity context,String message) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater)  this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_alert, null);
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mView);
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		initView(message);
	}

	/**
	 * The message is set only here, and no method changes it after construction.
	 */
	private void initView( String message) {
		mView.findViewById(R.id.pop_alert_ok).setOnClickListener(
				this);
		TextView textView = (TextView) mView.findViewById(R.id.popup_alert_msg);
		textView.setText(message);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_alert_ok:
			dismiss();
			break;
		default:
			break;
		}
	}
	
}
