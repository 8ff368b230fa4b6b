/*
 * Compound counter widget in which two buttons step an integer shown in a TextView. The value
 * never drops below 1 and, when a positive limit is set, never rises above it. Clicks pass through
 * onClick, which honours the enable flag, to addCount or subCount. Each real change updates the
 * text and then notifies the optional listener.
 */
package com.fenrivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivel.R;

public class AddAndSubView extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private Button mAdd;
	private Button mSub;
	private TextView mCount;

	private int count = 1;
	/**
	 * Any value below 1 means there is no upper bound.
	 */
	private int limit = -1;
	private boolean enable = true;
	private OnCountChangeListener changeListener = null;

	public AddAndSubView(Context context) {
		super(context);
		mContext = context;
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public AddAndSubView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initView();
	}

	private void initView() {
		inflate(mContext, R.layout.view_add_and_sub_widget, this);
		mAdd = (Button) findViewById(R.id.view_add_and_sub_addbtn);
		mSub = (Button) findViewById(R.id.view_add_and_sub_subbtn);
		mCount = (TextView) findViewById(R.id.view_add_and_sub_edit);

		mCount.setText(Integer.toString(count));

		mAdd.setOnClickListener(this);
		mSub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This flag only gates button clicks; calling addCount or subCount directly still changes
		// the count.
		if (!enable) {
			return;
		}
		switch (v.getId()) {
		case R.id.view_add_and_sub_addbtn:
			addCount();
			break;
		case R.id.view_add_and_sub_subbtn:
			subCount();
			break;
		}
	}

	public void subCount () {
		// The floor is 1, so decrementing a count of 1 is ignored and fires no callback.
		if (count <= 1) {
			return;
		} 
		count--;
		mCount.setText(Integer.toString(count));

		if (changeListener != null) {
			changeListener.OnCountChange(count);
		}
	}
	public void addCount () {
		// Example: with limit 5 and count 5 the call returns without change, while a limit of 0 or
		// -1 always increments.
		if (limit < 1) {
			count++;
			mCount.setText(Integer.toString(count));

			if (changeListener != null) {
				changeListener.OnCountChange(count);
			}
		} else if (count >= limit) {
			return;
		} else {
			count++;
			mCount.setText(Integer.toString(count));

			if (changeListener != null) {
				changeListener.OnCountChange(count);
			}
		}
		
	}
	public void setOnCountChangeListener(OnCountChangeListener listener) {
		changeListener = listener;
	}

	/**
	 * Reads the displayed text rather than the field, so it returns whatever was last written
	 * there.
	 */
	public int getCount() {
		return Integer.valueOf(mCount.getText().toString());
	}

	public void setCount(int count) {
		// Zero or negative values are ignored; accepted values skip the limit check and do not
		// notify the listener.
		if (count > 0) {
			this.count = count;
			mCount.setText(Integer.toString(this.count));
		}
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public void setButtonBackgroundById(int id) {
		mAdd.setBackgroundResource(id);
		mSub.setBackgroundResource(id);
	}

	public interface OnCountChangeListener {
		void OnCountChange(int count);
	}

}
