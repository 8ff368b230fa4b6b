package com.fenrivel.pulltorefreshlistview;

/**
 * 下拉刷新和上拉加载更多的回调
 */
public interface OnRefreshListener {

	/**
	 * 下拉刷新：头部被拉过自身高度后松开时调用
	 */
	void onDownPullRefresh();

	/**
	 * 加载更多：滚动到最后一行时调用
	 */
	void onLoadingMore();
}
