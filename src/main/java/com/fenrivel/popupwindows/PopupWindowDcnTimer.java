/*
 * Full-screen popup with three choice rows whose result the caller reads from the public
 * mTimerResult field after the window closes. The constructor inflates the layout and sizes the
 * window to the whole display. It then sizes the rows from a height scaled to the display. The
 * click handler maps the open row to 1 and the close row to 0. The cancel row and the surrounding
 * layout only dismiss, which leaves the field as it was.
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

public class PopupWindowDcnTimer extends PopupWindow implements View.OnClickListener{
	private Activity mContext;
	private View mView;
	/**
	 * -1 until open or close is tapped; cancel and outside taps never change it, so it keeps any
	 * earlier value.
	 */
	public int mTimerResult=-1;
	public PopupWindowDcnTimer(Activity context) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_dcn_timer_selector, null);
		
		int height = context.getWindowManager().getDefaultDisplay().getHeight();
		int width = context.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(mView);
		setWidth(width);
		setHeight(height);		
		// Scales a 200-pixel reference against a 1280-pixel-tall display, multiplying before
		// dividing to avoid losing precision: a 1920-pixel display gives 200*1920/1280 = 300.
		int popupHeight=200*height/1280;
		initView(popupHeight);

		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
	}

	private void initView(int height){
		TextView dcnOpen = (TextView)mView.findViewById(R.id.popup_dcn_timer_open);
		// Each row gets 10/33 of the scaled height, e.g. 10*300/33 = 90 after integer truncation,
		// so the three rows together fill about 30/33 of it.
		int item_height=10*height/33;		
		dcnOpen.setHeight(item_height);
		dcnOpen.setGravity(Gravity.CENTER);
		dcnOpen.setOnClickListener(this);
		
		TextView dcnClose = (TextView)mView.findViewById(R.id.popup_dcn_timer_close);
		dcnClose.setHeight(item_height);
		dcnClose.setGravity(Gravity.CENTER);
		dcnClose.setOnClickListener(this);
		
		TextView dcnCancel = (TextView)mView.findViewById(R.id.popup_dcn_timer_cancel);
		dcnCancel.setHeight(item_height);
		dcnCancel.setGravity(Gravity.CENTER);
		dcnCancel.setOnClickListener(this);
		
		RelativeLayout resultArea = (RelativeLayout)mView.findViewById(R.id.popup_dcn_timer_selector);
		resultArea.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The outer area and the cancel row share the same branch, so both close without recording
		// a choice.
		case R.id.popup_dcn_timer_selector:
		case R.id.popup_dcn_timer_cancel:
			dismiss();
			break;
		case R.id.popup_dcn_timer_close:
			mTimerResult = 0;
			dismiss();
			break;
		case R.id.popup_dcn_timer_open:
			mTimerResult = 1;
			dismiss();
			break;
		default:
			break;
		}
	}	
}
