/*
 * Shows a full-screen confirmation popup with a message and cancel and OK buttons, and records
 * whether OK was pressed. The constructor inflates the layout, sizes the window to the display and
 * calls initView to wire the buttons. onClick sets resultFlag only for OK, then dismisses, so
 * callers read getResultFlag after dismissal.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivel.R;

public class PopupTip extends PopupWindow implements OnClickListener {

	/**
	 * Set only by the OK button and never reset, so it stays true for this instance.
	 */
	boolean resultFlag = false;
	private Activity mContext;
	private View mView;

	public PopupTip(Activity context,String msg) {
		super(context);
		mContext = context;

		// 初始化layout表示的view
		mView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.popup_tip, null);

		// Sizing from the default display makes the popup cover the whole screen.
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(mView);
		this.setWidth(w);
		this.setHeight(h);
		this.setFocusable(true);
		// Color 0 is a fully transparent background.
		this.setBackgroundDrawable(new ColorDrawable(0));

		initView(msg);
	}

	private void initView(String msg) {
		mView.findViewById(R.id.pop_tip_cancel).setOnClickListener(this);
		mView.findViewById(R.id.pop_tip_ok).setOnClickListener(this);

		TextView tv = (TextView) mView.findViewById(R.id.popup_tip_msg);
		tv.setText(msg);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.pop_tip_cancel:
			// 设置按钮关闭PopWindow
			dismiss();
			break;
		case R.id.pop_tip_ok:
			resultFlag = true;
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * False means cancel or any dismissal other than OK.
	 */
	public boolean getResultFlag() {
		return resultFlag;
	}

}
