/*
 * Draws a scrolling picker of adapter rows without child views: each row view is measured, laid
 * out and drawn onto the wheel's own canvas at its place. The state is the current item index plus
 * mScrollOffset. Touch drags, Scroller-driven flings and settle animations all feed pixel deltas
 * into that pair, and onDraw turns it into row positions. Whenever the index changes, every
 * changing listener gets the old and new index. A drag or fling ends in justify, which animates
 * the leftover offset back to zero so the current item rests in the band.
 */
package com.fenrivel.widget.mydatetimepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel. It draws VISIBLE_ITEMS rows of the adapter's item views with the current item in
 * the middle band; dragging or flinging moves the current item and fires the changing listeners.
 */
public class WheelView extends View {

    /**
     * Number of rows shown at full height; the item height is the view height divided by this.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Length in milliseconds of the settle animation started by justify.
     */
    private static final int JUSTIFY_DURATION = 200;

    private WheelViewAdapter mViewAdapter;
    private int mCurrentItem = 0;

    // how far the current item is drawn below the middle band, in pixels
    private int mScrollOffset = 0;

    private float mLastTouchY;
    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;
    private int mLastScrollerY;
    /**
     * True while the Scroller runs a settle rather than a fling; computeScroll uses it to choose
     * how each delta is applied.
     */
    private boolean mJustifying = false;

    /**
     * One cached view per drawn row slot, handed back to the adapter as convertView. There are two
     * more than VISIBLE_ITEMS because onDraw also draws the partly visible rows above and below.
     */
    private View[] mItemViews = new View[VISIBLE_ITEMS + 2];
    private Paint mBandPaint = new Paint();
    private Paint mLinePaint = new Paint();

    private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        mBandPaint.setColor(0x22000000);
        mLinePaint.setColor(0xFF999999);
        mLinePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Detaching from the old adapter stops its data changes from redrawing this wheel.
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        // Fresh slots, so views built by the previous adapter are never passed to the new one as
        // convertView.
        mItemViews = new View[VISIBLE_ITEMS + 2];
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Clamps index into the adapter's range. When animated, the wheel scrolls from the old item to the
     * new one; the current item and the listeners change at once either way.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        // Stops any running fling so it cannot keep moving the index after this jump.
        mScroller.forceFinished(true);
        // An animated move starts with the new item drawn where the old one was. From item 2 to 5
        // with 60 px rows, the offset is 180, so item 2 still sits in the band; justify then rolls
        // the offset to 0.
        mScrollOffset = animated ? (index - old) * getItemHeight() : 0;
        notifyChangingListeners(old, mCurrentItem);
        if (mScrollOffset != 0) {
            justify();
        }
        invalidate();
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        if (getHeight() > 0) {
            // Once laid out, rows split the height evenly: 300 px gives 60 px rows.
            return getHeight() / VISIBLE_ITEMS;
        }
        // Before layout the height is 0, so a 30 dp row is assumed; onMeasure relies on this when
        // it asks for five such rows.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height;
        // An exact height is taken as given. Otherwise the wheel asks for five default rows,
        // capped by an AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = getItemHeight() * VISIBLE_ITEMS;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        int width = getWidth();
        // Centres the band: a height of 300 and a row of 60 give bandTop 120.
        int bandTop = (getHeight() - itemHeight) / 2;

        // current item band
        canvas.drawRect(0, bandTop, width, bandTop + itemHeight, mBandPaint);
        canvas.drawLine(0, bandTop, width, bandTop, mLinePaint);
        canvas.drawLine(0, bandTop + itemHeight, width, bandTop + itemHeight, mLinePaint);

        if (mViewAdapter == null || width == 0) {
            return;
        }
        // half is 3, so seven rows from i = -3 to 3 are tried, one per slot in mItemViews.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            // A row sits i rows from the band, shifted by the current offset: with bandTop 120,
            // rows of 60 and offset 0, i = -1 has top 60.
            int top = bandTop + i * itemHeight + mScrollOffset;
            // Rows lying wholly outside the view are skipped without asking the adapter.
            if (top + itemHeight < 0 || top > getHeight()) {
                continue;
            }
            int index = mCurrentItem + i;
            int slot = i + half;
            View item;
            if (index >= 0 && index < mViewAdapter.getItemsCount()) {
                item = mViewAdapter.getItem(index, mItemViews[slot], null);
            } else {
                item = mViewAdapter.getEmptyItem(mItemViews[slot], null);
            }
            if (item == null) {
                continue;
            }
            mItemViews[slot] = item;
            // Item views are not children of the wheel, so each is measured and laid out here on
            // every draw, at full width and one row high; translate then places the row.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, top);
            item.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty lets the touch go to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new touch stops any fling or settle, so the finger takes over from wherever the
            // items are.
            mScroller.forceFinished(true);
            mJustifying = false;
            mLastTouchY = event.getY();
            // Keeps a scrolling parent from taking over the drag once the finger is down on the
            // wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            int dy = (int) (event.getY() - mLastTouchY);
            if (dy != 0) {
                // Adds the whole pixels moved rather than setting the new Y, so the fraction cut
                // off by the int cast carries into the next move.
                mLastTouchY += dy;
                scrollItems(dy);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity is in pixels per second. Recycling the tracker and setting it to null lets
            // the next ACTION_DOWN obtain a fresh one.
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) mVelocityTracker.getYVelocity();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            // Only a real lift faster than 100 px/s flings; a cancel or a slow lift just settles.
            // The fling starts at y 0 with near-unbounded limits, because scrollItems enforces the
            // ends.
            if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(velocity) > 100) {
                mLastScrollerY = 0;
                mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
            } else {
                justify();
            }
            break;
        }
        return true;
    }

    /**
     * Moves the items by dy pixels (positive: down), changing the current item each time another
     * item comes nearer to the middle band.
     */
    private void scrollItems(int dy) {
        int itemHeight = getItemHeight();
        int count = getItemsCount();
        int old = mCurrentItem;
        mScrollOffset += dy;
        // With 60 px rows, offset 0 plus dy 70 gives 70, which is above 30: the current item goes
        // back one and the offset becomes 10.
        while (mScrollOffset > itemHeight / 2 && mCurrentItem > 0) {
            mCurrentItem--;
            mScrollOffset -= itemHeight;
        }
        while (mScrollOffset < -itemHeight / 2 && mCurrentItem < count - 1) {
            mCurrentItem++;
            mScrollOffset += itemHeight;
        }
        // at either end the wheel stops half an item past the band
        if (mScrollOffset > itemHeight / 2 || mScrollOffset < -itemHeight / 2) {
            mScrollOffset = Math.max(-itemHeight / 2, Math.min(mScrollOffset, itemHeight / 2));
            mScroller.forceFinished(true);
        }
        if (old != mCurrentItem) {
            // Listeners are called once per call with the first and last index, even if several
            // items were passed.
            notifyChangingListeners(old, mCurrentItem);
        }
        invalidate();
    }

    // scrolls the current item back into the middle band
    private void justify() {
        if (mScrollOffset == 0) {
            return;
        }
        mJustifying = true;
        mLastScrollerY = 0;
        // Scrolls from 0 to -offset, so the deltas that computeScroll adds sum to cancel the
        // offset exactly. mLastScrollerY is reset because each Scroller run starts at 0.
        mScroller.startScroll(0, 0, 0, -mScrollOffset, JUSTIFY_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        int y = mScroller.getCurrY();
        // The Scroller reports absolute positions, so only the change since the previous frame is
        // applied.
        int delta = y - mLastScrollerY;
        mLastScrollerY = y;
        if (mJustifying) {
            mScrollOffset += delta;
        } else {
            // Fling deltas go through scrollItems, so the index and listeners follow the motion,
            // and reaching an end of the list stops the fling.
            scrollItems(delta);
        }
        if (mScroller.isFinished()) {
            if (mJustifying) {
                mJustifying = false;
                // Zeroes any rounding left over after the settle.
                mScrollOffset = 0;
            } else {
                // A fling that has run out, or was stopped at an end, is then settled into the
                // band.
                justify();
            }
        }
        // Each redraw calls computeScroll again until the Scroller finishes.
        invalidate();
    }
}
