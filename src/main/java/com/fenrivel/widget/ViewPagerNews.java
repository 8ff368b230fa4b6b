package com.fenrivel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the image news pages, used with a PagerAdapterNews.
 */
public class ViewPagerNews extends ViewPager {

	public ViewPagerNews(Context context) {
		super(context);
	}

	public ViewPagerNews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
