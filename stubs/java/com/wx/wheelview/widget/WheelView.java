// Stand-in for the WheelView library (com.wx.wheelview): a small working wheel list. It shows
// wheelSize rows, the selected row sits in the middle band; setSelection applies at once, and a
// scroll that comes to rest selects the row nearest the band.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.wheelview.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelView<T> extends ListView {

    /**
     * Only Holo is defined in this stub, while the library's Skin also offers Common and None.
     */
    public enum Skin {
        Holo
    }

    /**
     * This stub's style keeps just three colours; the library's WheelViewStyle also carries text
     * sizes, alpha, zoom and holo border settings, which have no effect here.
     */
    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
    }

    private BaseWheelAdapter<T> mWheelAdapter;
    private List<T> mList;
    private int mWheelSize = 3;
    private int mSelection = 0;
    private Skin mSkin;
    private WheelViewStyle mStyle = new WheelViewStyle();
    private int mItemHeight = 0;
    private final Paint mLinePaint = new Paint();

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // rows scroll into the top and bottom padding, so the first and last rows can reach the band
        setClipToPadding(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    selectNearestRow();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setWheelAdapter(BaseWheelAdapter<T> adapter) {
        mWheelAdapter = adapter;
        if (mList != null) {
            adapter.setData(mList);
        }
        setAdapter(adapter);
    }

    public void setWheelSize(int wheelSize) {
        mWheelSize = wheelSize;
        requestLayout();
    }

    public void setSkin(Skin skin) {
        mSkin = skin;
        invalidate();
    }

    public void setWheelData(List<T> list) {
        mList = list;
        if (mWheelAdapter != null) {
            mWheelAdapter.setData(list);
        }
    }

    @Override
    public void setSelection(int position) {
        mSelection = position;
        super.setSelectionFromTop(position, getPaddingTop());
        invalidateViews();
    }

    public void setStyle(WheelViewStyle style) {
        mStyle = style;
        setBackgroundColor(style.backgroundColor);
        invalidateViews();
    }

    public T getSelectionItem() {
        if (mList == null || mSelection < 0 || mSelection >= mList.size()) {
            return null;
        }
        return mList.get(mSelection);
    }

    /** Colours the text of a row: the selected row with selectedTextColor, the others with textColor. */
    public void applyStyle(View row, int position) {
        int color = position == mSelection ? mStyle.selectedTextColor : mStyle.textColor;
        if (row instanceof TextView) {
            ((TextView) row).setTextColor(color);
        } else if (row instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) row;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof TextView) {
                    ((TextView) group.getChildAt(i)).setTextColor(color);
                }
            }
        }
    }

    private void selectNearestRow() {
        int best = -1;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int distance = Math.abs(getChildAt(i).getTop() - getPaddingTop());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = getFirstVisiblePosition() + i;
            }
        }
        if (best >= 0 && best < getCount()) {
            setSelection(best);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mItemHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), mItemHeight * mWheelSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0 && getChildAt(0).getHeight() != mItemHeight) {
            mItemHeight = getChildAt(0).getHeight();
            int pad = mItemHeight * (mWheelSize / 2);
            setPadding(getPaddingLeft(), pad, getPaddingRight(), pad);
            super.setSelectionFromTop(mSelection, pad);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSkin == Skin.Holo && mItemHeight > 0) {
            mLinePaint.setColor(mStyle.selectedTextColor);
            mLinePaint.setStrokeWidth(2);
            int top = getPaddingTop();
            canvas.drawLine(0, top, getWidth(), top, mLinePaint);
            canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mLinePaint);
        }
    }
}
