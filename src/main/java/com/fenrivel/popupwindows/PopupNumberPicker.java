/*
 * Full-screen popup inflated from the number-picker layout, with OK and cancel buttons that both
 * just dismiss it.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.fenrivel.R;

/**
 * 数字箭头弹出框
 * 
 */
public class PopupNumberPicker extends PopupWindow implements
		View.OnClickListener {

	private View mView;
	private Activity mContext;
	
	/**
	 * The popup spans the full default display and takes focus, like the other popups in this
	 * package.
	 */
	public PopupNumberPicker(Activity context,String value) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater)  this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_number_picker, null);
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mView);
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		initView(value);
	}

	private void initView( String num) {
		mView.findViewById(R.id.pop_number_picker_ok).setOnClickListener(
				this);
		mView.findViewById(R.id.pop_number_picker_cancel).setOnClickListener(
				this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Cancel and OK take the same action, and neither passes a choice back to the caller.
		case R.id.pop_number_picker_cancel:
			dismiss();
			break;
		case R.id.pop_number_picker_ok:
			dismiss();
			break;
			
		default:
			break;
		}
	}
	
	
	
}
