/*
 * Shows a dialog with three scrolling wheels for year, month and day, inflated from a layout
 * resource. onCreate builds one numeric adapter per wheel from the three stored current values and
 * labels each wheel with an entry of a string-array resource. The day range depends on the chosen
 * year and month, so it is built last. onClick closes the dialog for any view that reports its
 * click here.
 */
package com.fenrivel.widget.mydatetimepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.fenrivel.R;
import com.fenrivel.util.FenriVelCommon;

public class MyDateTimePickerDialog extends Dialog implements View.OnClickListener{

	/**
	 * Kept from the constructor because onCreate needs it for the inflater, the resources and the
	 * adapters.
	 */
	private Context mContext;
	
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    
    private DateTimeNumbericAdapter yearAdapter;
    private DateTimeNumbericAdapter monthAdapter;
    private DateTimeNumbericAdapter dayAdapter;
    
	private String[] dateType;
	
    /**
     * Starting selection; onCreate derives every wheel range, the day count and each wheel's
     * initial index from these three values.
     */
    private int mCurYear = 80;    
    private int mCurMonth = 5;    
    private int mCurDay = 14;
    
	public MyDateTimePickerDialog(Context context) {
		super(context);
		mContext = context;
	}
	
    public MyDateTimePickerDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View root = mInflater.inflate(R.layout.mydatetimepicker, null);
		// show the inflated view so the configured wheels are the visible ones
		setContentView(root);
		
        yearWheel = (WheelView) root.findViewById(R.id.myTimePicker_year);
        monthWheel = (WheelView) root.findViewById(R.id.myTimePicker_month);
        dayWheel = (WheelView) root.findViewById(R.id.myTimePicker_day);
		
		// Indices 0, 1 and 2 label the year, month and day wheels, so the array needs at least
		// three entries.
		dateType = mContext.getResources().getStringArray(R.array.datetype);
		
		// init year
		yearAdapter = new DateTimeNumbericAdapter(mContext, mCurYear - 100, mCurYear + 100, mCurYear);
		yearAdapter.setTextType(dateType[0]);
		yearWheel.setViewAdapter(yearAdapter);
		// The year range spans 201 values, from mCurYear - 100 to mCurYear + 100. Counting from
		// the lower bound, index 100 is mCurYear itself: with 80 the range is -20 to 180 and the
		// selected item is 80.
		yearWheel.setCurrentItem(100);		
		
        // Year change listener
		OnWheelChangedListener yearlistener = new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		
		yearWheel.addChangingListener(yearlistener);

		
		// init month
		monthAdapter = new DateTimeNumbericAdapter(mContext, 1, 12, mCurMonth);
		monthAdapter.setTextType(dateType[1]);
		monthWheel.setViewAdapter(monthAdapter);
		// Months run from 1 to 12, so month 5 becomes index 4.
		monthWheel.setCurrentItem(mCurMonth - 1);		
		
        // Month change listener
		OnWheelChangedListener monthlistener = new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		
		monthWheel.addChangingListener(monthlistener);
		
		// init day, attention must be correct!
		int daysofmonth = FenriVelCommon.getDaysofMonth(mCurYear, mCurMonth);
		// The day count comes from mCurYear and mCurMonth, so mCurDay must not exceed it; day 14
		// becomes index 13.
		dayAdapter = new DateTimeNumbericAdapter(mContext, 1, daysofmonth, mCurDay);
		dayAdapter.setTextType(dateType[2]);
		dayWheel.setViewAdapter(dayAdapter);
		dayWheel.setCurrentItem(mCurDay - 1, true);	
		
        // Day change listener
		OnWheelChangedListener daylistener = new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}
		};
		
		dayWheel.addChangingListener(daylistener);
		
	}

	@Override
	public void onClick(View v) {
		// Any view that reports its click to this listener closes the dialog.
		this.dismiss();
	}

}
