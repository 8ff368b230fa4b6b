/*
 * Supplies the rows of a WheelView for a run of whole numbers, mapping item index i to the text
 * minValue + i followed by the type suffix. Views are recycled: a TextView passed back as
 * convertView only gets new text; otherwise a centred 16 sp TextView is created. Observers
 * registered through the DataSetObservable are told when the suffix changes, so a wheel can
 * redraw.
 */
package com.fenrivel.widget.mydatetimepicker;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Numbers from minValue to maxValue, each followed by the text type (e.g. "年", "月", "日").
 * Item index 0 is minValue.
 */
public class DateTimeNumbericAdapter implements WheelViewAdapter {

    private Context mContext;
    private int mMinValue;
    private int mMaxValue;
    // the value the caller started from
    private int mCurrentValue;
    private String mTextType = "";

    private DataSetObservable mObservable = new DataSetObservable();

    public DateTimeNumbericAdapter(Context context, int minValue, int maxValue, int current) {
        mContext = context;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mCurrentValue = current;
    }

    public void setTextType(String textType) {
        mTextType = textType;
        mObservable.notifyChanged();
    }

    @Override
    public int getItemsCount() {
        // Both ends count: min 2000 and max 2030 give 31 items.
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            // Out-of-range rows return null, which WheelView skips when drawing.
            return null;
        }
        TextView textView;
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        textView.setText((mMinValue + index) + mTextType);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Returning null here leaves the rows above the first item and below the last one blank in
        // WheelView.
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
