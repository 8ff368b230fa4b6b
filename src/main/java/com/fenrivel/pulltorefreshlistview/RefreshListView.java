/*
 * A ListView that moves a text header through three states from touch events and reports
 * pull-to-refresh and load-more to one OnRefreshListener. Pulling past the header's height moves
 * it to the release state, and lifting the finger then starts refreshing. hideHeaderView must be
 * called to return to the start. Load more fires when scrolling settles on the last row. It stays
 * blocked until hideFooterView, and while the no-more line shows.
 */
package com.fenrivel.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滚动到底部加载更多的ListView。头部和底部都在代码中创建；头部总占一行（位置0），
 * 所以列表项的位置是 position - 1。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DOWN_PULL_REFRESH = 0;	// 下拉刷新
	private static final int RELEASE_REFRESH = 1;	// 松开刷新
	private static final int REFRESHING = 2;		// 正在刷新

	private TextView mHeaderView;
	private int mHeaderViewHeight;
	private int mHeaderPadding;
	/**
	 * -1 means there is no start point yet; the first move then records one instead of pulling.
	 */
	private int mDownY = -1;
	private int mCurrentState = DOWN_PULL_REFRESH;
	private boolean mDownRefreshEnabled = true;

	private TextView mFooterView;
	private TextView mNoMoreView;
	private boolean mIsLoadingMore = false;

	private OnRefreshListener mOnRefreshListener;

	public RefreshListView(Context context) {
		super(context);
		initHeaderView(context);
		initFooterView(context);
		setOnScrollListener(this);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderView(context);
		initFooterView(context);
		setOnScrollListener(this);
	}

	private void initHeaderView(Context context) {
		mHeaderPadding = dp(context, 15);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setText("下拉刷新");
		mHeaderView.setPadding(0, mHeaderPadding, 0, mHeaderPadding);
		// Measured once with unspecified sizes, so the height includes both 15dp paddings and
		// later padding changes do not alter it.
		mHeaderView.measure(0, 0);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		setHeaderOffset(-mHeaderViewHeight);
		// Not selectable, so it does not act as a list item.
		addHeaderView(mHeaderView, null, false);
	}

	private void initFooterView(Context context) {
		int padding = dp(context, 10);
		LinearLayout footer = new LinearLayout(context);
		footer.setOrientation(LinearLayout.VERTICAL);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("正在加载...");
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setVisibility(View.GONE);
		footer.addView(mFooterView);

		mNoMoreView = new TextView(context);
		mNoMoreView.setGravity(Gravity.CENTER);
		mNoMoreView.setText("没有更多了");
		mNoMoreView.setPadding(0, padding, 0, padding);
		mNoMoreView.setVisibility(View.GONE);
		footer.addView(mNoMoreView);

		// Both lines sit in one footer view, so getFooterViewsCount counts it as one.
		addFooterView(footer, null, false);
	}

	private static int dp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * offset为 -mHeaderViewHeight 时头部完全隐藏，为0时完全显示，大于0时被拉得更长
	 */
	private void setHeaderOffset(int offset) {
		mHeaderView.setPadding(0, mHeaderPadding + offset, 0, mHeaderPadding);
	}

	private void refreshHeaderView() {
		switch (mCurrentState) {
		case DOWN_PULL_REFRESH:
			mHeaderView.setText("下拉刷新");
			break;
		case RELEASE_REFRESH:
			mHeaderView.setText("松开刷新");
			break;
		case REFRESHING:
			mHeaderView.setText("正在刷新...");
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves are ignored until hideHeaderView resets the state.
			if (!mDownRefreshEnabled || mCurrentState == REFRESHING) {
				break;
			}
			int moveY = (int) ev.getY();
			// 不在顶部时不下拉头部，从到达顶部的地方开始计算距离
			if (mDownY == -1 || getFirstVisiblePosition() != 0) {
				mDownY = moveY;
				break;
			}
			// With a 40px header, dragging 50px down gives 10, which is past 0, so the state
			// becomes release. Moving back to 30px gives -10 and returns it to pull.
			int paddingTop = -mHeaderViewHeight + (moveY - mDownY);
			if (paddingTop > -mHeaderViewHeight) {
				if (paddingTop > 0 && mCurrentState == DOWN_PULL_REFRESH) {
					mCurrentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop <= 0 && mCurrentState == RELEASE_REFRESH) {
					mCurrentState = DOWN_PULL_REFRESH;
					refreshHeaderView();
				}
				setHeaderOffset(paddingTop);
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			if (mCurrentState == RELEASE_REFRESH) {
				// The header stays fully shown while refreshing.
				setHeaderOffset(0);
				mCurrentState = REFRESHING;
				refreshHeaderView();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onDownPullRefresh();
				}
			} else if (mCurrentState == DOWN_PULL_REFRESH) {
				setHeaderOffset(-mHeaderViewHeight);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a stop or a fling checks for more; touch scrolling does not.
		if (scrollState != SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_FLING) {
			return;
		}
		// 最后一条数据（底部之前的一行）可见时加载更多
		if (getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()
				&& !mIsLoadingMore && mNoMoreView.getVisibility() != View.VISIBLE) {
			// With 20 rows the count is 22, and the test needs a last visible position of 20 or
			// more, which is the last row. The flag holds until hideFooterView.
			mIsLoadingMore = true;
			mFooterView.setVisibility(View.VISIBLE);
			// Scrolls to the footer so the loading line can be seen.
			setSelection(getCount() - 1);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadingMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 下拉刷新完成后隐藏头部
	 */
	public void hideHeaderView() {
		setHeaderOffset(-mHeaderViewHeight);
		mCurrentState = DOWN_PULL_REFRESH;
		refreshHeaderView();
	}

	/**
	 * 加载更多完成后隐藏底部
	 */
	public void hideFooterView() {
		mFooterView.setVisibility(View.GONE);
		mIsLoadingMore = false;
	}

	/**
	 * While shown, it blocks load more until hideNoMoreView.
	 */
	public void showNoMoreView() {
		mNoMoreView.setVisibility(View.VISIBLE);
	}

	public void hideNoMoreView() {
		mNoMoreView.setVisibility(View.GONE);
	}

	/**
	 * 关闭下拉刷新，头部仍占位置0
	 */
	public void disableDownRefresh() {
		// Only moves are skipped; a refresh already in progress still needs hideHeaderView.
		mDownRefreshEnabled = false;
	}
}
