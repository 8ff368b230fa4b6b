/*
 * Builds an advert strip in code: a ViewPager filling the frame and, over its bottom edge, a
 * translucent row with a caption and a row of dots. Pages and captions sit in two parallel lists
 * at the same index. The adapter wraps the image list itself, so pages added to it appear once
 * notifyViewPager runs. Every page change, whether by swipe, by auto-scroll or by notifyViewPager,
 * goes through showPage to update the caption and dots. One runnable is posted on attach and
 * removed on detach, so auto-scrolling runs only while the view is in a window.
 */
package com.fenrivel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 广告条: a pager of local images with the current page's caption and dots along the bottom. It
 * moves to the next page every few seconds while attached to a window. Add the images with
 * addALocalImageToViewPager, then call notifyViewPager.
 */
public class ViewPagerAdvert extends FrameLayout {

	/**
	 * Milliseconds between automatic page turns, and also the first delay after attaching.
	 */
	private static final long AUTO_SCROLL_DELAY = 4000;

	private ViewPager mViewPager;
	private TextView mCaptionTV;
	private LinearLayout mDotsLL;
	private ArrayList<View> mImageViews = new ArrayList<View>();
	private ArrayList<String> mCaptions = new ArrayList<String>();
	/**
	 * Wraps the same list object as mImageViews, so pages added later show up once
	 * notifyDataSetChanged runs.
	 */
	private ViewPagerAdapter mAdapter = new ViewPagerAdapter(mImageViews);

	private Runnable mAutoScroll = new Runnable() {
		@Override
		public void run() {
			// Wraps to the first page after the last: with 3 pages, item 2 goes to (2 + 1) % 3 =
			// 0. With zero or one page nothing moves, but the runnable still reposts itself and
			// keeps ticking until detach.
			int count = mImageViews.size();
			if (count > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
			}
			postDelayed(this, AUTO_SCROLL_DELAY);
		}
	};

	public ViewPagerAdvert(Context context) {
		super(context);
		initView(context);
	}

	public ViewPagerAdvert(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ViewPagerAdvert(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Padding is 6 dp converted to pixels, and the horizontal padding is twice that.
		int pad = dp(6);
		LinearLayout bottomLL = new LinearLayout(context);
		bottomLL.setOrientation(LinearLayout.HORIZONTAL);
		bottomLL.setGravity(Gravity.CENTER_VERTICAL);
		bottomLL.setBackgroundColor(0x66000000);
		bottomLL.setPadding(pad * 2, pad, pad * 2, pad);

		mCaptionTV = new TextView(context);
		mCaptionTV.setTextColor(Color.WHITE);
		mCaptionTV.setTextSize(14);
		mCaptionTV.setSingleLine(true);
		mCaptionTV.setEllipsize(TextUtils.TruncateAt.END);
		// A zero width with weight 1 gives the caption all the space left of the dots, and a long
		// caption ends in an ellipsis.
		bottomLL.addView(mCaptionTV, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mDotsLL = new LinearLayout(context);
		mDotsLL.setOrientation(LinearLayout.HORIZONTAL);
		bottomLL.addView(mDotsLL, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		addView(bottomLL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
	}

	/**
	 * Adds a page showing drawableRes with its caption; fileName is kept as the page's tag.
	 */
	public void addALocalImageToViewPager(String fileName, int drawableRes, String caption) {
		ImageView imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(drawableRes);
		imageView.setTag(fileName);
		mImageViews.add(imageView);
		mCaptions.add(caption);
	}

	/**
	 * Shows the pages added so far, with one dot per page.
	 */
	public void notifyViewPager() {
		// Dots are rebuilt from scratch on each call, so calling again after adding pages gives
		// exactly one dot per page, with no duplicates.
		mDotsLL.removeAllViews();
		int size = dp(6);
		for (int i = 0; i < mImageViews.size(); i++) {
			View dot = new View(getContext());
			// Each dot owns its ShapeDrawable, so showPage can recolour one dot without touching
			// the others.
			ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
			dot.setBackgroundDrawable(drawable);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Margins of half the dot size on each side leave one dot width between neighbouring
			// dots.
			lp.leftMargin = size / 2;
			lp.rightMargin = size / 2;
			mDotsLL.addView(dot, lp);
		}
		mAdapter.notifyDataSetChanged();
		// Paints the caption and dots for the page the pager already shows, because adding pages
		// does not fire onPageSelected.
		showPage(mViewPager.getCurrentItem());
	}

	private void showPage(int position) {
		// Covers an empty pager, where getCurrentItem is 0 but there is no page 0.
		if (position < 0 || position >= mImageViews.size()) {
			mCaptionTV.setText("");
			return;
		}
		mCaptionTV.setText(mCaptions.get(position));
		for (int i = 0; i < mDotsLL.getChildCount(); i++) {
			// The cast holds because notifyViewPager gives every dot a ShapeDrawable background.
			ShapeDrawable dot = (ShapeDrawable) mDotsLL.getChildAt(i).getBackground();
			dot.getPaint().setColor(i == position ? Color.WHITE : 0xFF999999);
			mDotsLL.getChildAt(i).invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(mAutoScroll, AUTO_SCROLL_DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the runnable before detaching stops it reposting itself on a view that has left
		// the window; a later reattach posts it again.
		removeCallbacks(mAutoScroll);
		super.onDetachedFromWindow();
	}

	private int dp(int value) {
		// Adds 0.5 to round to the nearest pixel: 6 dp at density 2.0 gives 12.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
